/*
 * A Swing applet mail form that sends what the user typed as a multipart message through Jakarta
 * Mail. The send button builds the message from the form fields and the attachment list, then
 * sends it. The attach button adds files to that list. The contacts button fills the To field from
 * a bundled text file. The attachment list is the only state the handlers share: attaching adds to
 * it, and only a successful send empties it.
 */
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ClientGUI extends JApplet
{
	private JTextField tfEmpfaengerEmail = new JTextField();
	private JLabel lbAn = new JLabel();
	private JTextField tfEmpfaengerEmail2 = new JTextField();
	private JLabel lbCC = new JLabel();
	private JLabel lbBetreff = new JLabel();
	private JTextField tfBetreff = new JTextField();
	private JTextArea taMessage = new JTextArea("");
	private JLabel lbVon = new JLabel();
	private JTextField tfAbsenderEmail = new JTextField();
	private JLabel lbTelefon = new JLabel();
	private JTextField tfTelefonnummer = new JTextField();
	private JCheckBox cbSMS = new JCheckBox();
	private JButton btSenden = new JButton();
	private JButton btDateiAnhaengen = new JButton();
	private JButton btContacts = new JButton();
	/**
	 * Files picked by the user, in the order chosen, duplicates included; read only when sending.
	 */
	private ArrayList<File> anhaenge = new ArrayList<File>();

	@Override
	public void init()
	{
		Container cp = getContentPane();
		// With no layout manager, each component is sized and placed only by its own setBounds
		// call, so a component added without bounds has zero size.
		cp.setLayout(null);
		cp.setBounds(0, 0, 567, 479);

		tfEmpfaengerEmail.setBounds(96, 24, 297, 24);
		tfEmpfaengerEmail.setText("tfEmpfaengerEmail");
		cp.add(tfEmpfaengerEmail);

		lbAn.setBounds(48, 32, 35, 16);
		lbAn.setText("An:");
		lbAn.setFont(new Font("MS Sans Serif", Font.PLAIN, 13));
		cp.add(lbAn);

		tfEmpfaengerEmail2.setBounds(96, 56, 297, 24);
		tfEmpfaengerEmail2.setText("tfEmpfaengerEmail2");
		cp.add(tfEmpfaengerEmail2);

		lbCC.setBounds(48, 64, 37, 16);
		lbCC.setText("CC:");
		lbCC.setFont(new Font("MS Sans Serif", Font.PLAIN, 13));
		cp.add(lbCC);

		lbBetreff.setBounds(40, 96, 41, 16);
		lbBetreff.setText("Betreff:");
		lbBetreff.setFont(new Font("MS Sans Serif", Font.PLAIN, 13));
		cp.add(lbBetreff);

		tfBetreff.setBounds(96, 88, 297, 24);
		tfBetreff.setText("tfBetreff");
		cp.add(tfBetreff);

		taMessage.setBounds(96, 176, 297, 177);
		taMessage.setText("(Strings)");
		cp.add(taMessage);

		lbVon.setBounds(56, 128, 27, 16);
		lbVon.setText("Von:");
		lbVon.setFont(new Font("MS Sans Serif", Font.PLAIN, 13));
		cp.add(lbVon);

		tfAbsenderEmail.setBounds(96, 120, 297, 24);
		tfAbsenderEmail.setText("tfAbsenderEmail");
		cp.add(tfAbsenderEmail);

		lbTelefon.setBounds(24, 408, 49, 16);
		lbTelefon.setText("Telefon:");
		lbTelefon.setFont(new Font("MS Sans Serif", Font.PLAIN, 13));
		cp.add(lbTelefon);

		tfTelefonnummer.setBounds(96, 400, 297, 24);
		tfTelefonnummer.setText("tfTelefonnummer");
		cp.add(tfTelefonnummer);

		cbSMS.setBounds(24, 368, 97, 17);
		cbSMS.setText("via SMS");
		cp.add(cbSMS);

		btSenden.setBounds(408, 280, 137, 33);
		btSenden.setText("Senden");
		btSenden.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
				{ btSenden_ActionPerformed(e); }
		});
		cp.add(btSenden);

		btDateiAnhaengen.setBounds(408, 328, 137, 33);
		btDateiAnhaengen.setText("Datei anh\u00e4ngen");
		btDateiAnhaengen.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
				{ btDateiAnhaengen_ActionPerformed(e); }
		});
		cp.add(btDateiAnhaengen);

		btContacts.setBounds(400, 24, 89, 25);
		btContacts.setText("Kontakte");
		btContacts.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
				{ btContacts_ActionPerformed(e); }
		});
		cp.add(btContacts);
	}

	/**
	 * Builds and sends the whole message within the click handler, so the form waits until the
	 * send finishes or fails.
	 */
	public void btSenden_ActionPerformed(ActionEvent evt)
	{
		try
		{
			// Mail settings such as the SMTP host come from the JVM's system properties, so they
			// must be set before a click on Senden.
			MimeMessage nachricht = new MimeMessage(Session.getInstance(System.getProperties()));
			nachricht.setFrom(tfAbsenderEmail.getText());
			// The String form of setRecipients parses the field as a comma-separated address list.
			nachricht.setRecipients(Message.RecipientType.TO, tfEmpfaengerEmail.getText());
			nachricht.setRecipients(Message.RecipientType.CC, tfEmpfaengerEmail2.getText());
			if (cbSMS.isSelected())
				nachricht.setRecipients(Message.RecipientType.BCC, tfTelefonnummer.getText() + "@" + System.getProperty("sms.gateway"));
			nachricht.setSubject(tfBetreff.getText());
			// Part order is fixed: the typed text first, then one part per attachment in list
			// order.
			MimeMultipart teile = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setText(taMessage.getText());
			teile.addBodyPart(text);
			for (File datei : anhaenge)
			{
				MimeBodyPart anhang = new MimeBodyPart();
				// Reads the file from disk; if that fails, the exception skips the send below and
				// the list keeps its files for another try.
				anhang.attachFile(datei);
				teile.addBodyPart(anhang);
			}
			nachricht.setContent(teile);
			Transport.send(nachricht);
			// Runs only after Transport.send returns, so the attachments are dropped only once a
			// message has gone out.
			anhaenge.clear();
			JOptionPane.showMessageDialog(this, "Nachricht gesendet.");
		}
		catch (Exception e)
		{
			// Any failure, whether in building or in sending, ends up here as an error dialog.
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void btDateiAnhaengen_ActionPerformed(ActionEvent evt)
	{
		JFileChooser auswahl = new JFileChooser();
		// Only an approved choice adds a file; cancelling leaves the list as it was.
		if (auswahl.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			anhaenge.add(auswahl.getSelectedFile());
	}

	public void btContacts_ActionPerformed(ActionEvent evt)
	{
		// The resource is resolved against this class's package, here the unnamed one at the
		// classpath root; try-with-resources closes the scanner and its stream.
		try (Scanner leser = new Scanner(ClientGUI.class.getResourceAsStream("kontakte.txt"), "UTF-8"))
		{
			// \R matches any line break, so each line of the file becomes one choice.
			Object[] kontakte = leser.useDelimiter("\\R").tokens().toArray();
			// The first line is preselected when the dialog opens.
			Object kontakt = JOptionPane.showInputDialog(this, "Empf\u00e4nger:", "Kontakte", JOptionPane.QUESTION_MESSAGE, null, kontakte, kontakte[0]);
			// A null result means the dialog was cancelled, and the To field is left unchanged;
			// otherwise the choice replaces the field's whole text.
			if (kontakt != null)
				tfEmpfaengerEmail.setText((String) kontakt);
		}
	}
}
