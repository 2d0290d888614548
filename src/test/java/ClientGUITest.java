/*
 * Exercises the Swing mail client end to end against a GreenMail SMTP server run inside the test.
 * Before each test the server starts, the mail.smtp.host and mail.smtp.port properties point at
 * it, and a new GUI is initialized with sender and recipient filled in through reflection on its
 * private fields. Clicks that open modal dialogs run on their own thread, so the test can answer
 * the dialog and then join that thread before checking what the server received.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Window;
import java.nio.file.Files;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import jakarta.mail.Multipart;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ClientGUITest
{
	/**
	 * ServerSetupTest.SMTP listens on port 3025, which matches the port property set in starte.
	 */
	private GreenMail mail = new GreenMail(ServerSetupTest.SMTP);
	private ClientGUI gui = new ClientGUI();
	/**
	 * Thread of the last pressed button; joining it ensures the button's action has finished
	 * before the test asserts.
	 */
	private Thread knopf;

	@Before
	public void starte() throws Exception
	{
		mail.start();
		System.setProperty("mail.smtp.host", "localhost");
		System.setProperty("mail.smtp.port", "3025");
		System.setProperty("sms.gateway", "sms.example");
		gui.init();
		setze("tfAbsenderEmail", "von@example.org");
		setze("tfEmpfaengerEmail", "an@example.org");
		// Cleared so that only sendetFormular fills the field it expects in the Cc header.
		setze("tfEmpfaengerEmail2", "");
	}

	@After
	public void stoppe()
	{
		mail.stop();
	}

	private Object feld(String name) throws Exception
	{
		// getDeclaredField finds only fields declared in ClientGUI itself, not inherited ones.
		var f = ClientGUI.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(gui);
	}

	private void setze(String name, String text) throws Exception
	{
		((JTextComponent) feld(name)).setText(text);
	}

	// Der modale Dialog blockiert den Thread, der den Knopf drückt.
	private <T> T druecke(String name) throws Exception
	{
		knopf = new Thread(((AbstractButton) feld(name))::doClick);
		knopf.start();
		// Scans up to 100 times, sleeping 50 ms after each miss, so the dialog has about five
		// seconds to appear.
		for (int i = 0; i < 100; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog)
					return (T) ((JDialog) w).getContentPane().getComponent(0);
		throw new AssertionError("kein Dialog");
	}

	private int sende() throws Exception
	{
		JOptionPane meldung = druecke("btSenden");
		// Setting a value closes the pane, which releases the blocked button thread.
		meldung.setValue(0);
		knopf.join();
		return meldung.getMessageType();
	}

	@Test
	public void sendetFormular() throws Exception
	{
		setze("tfEmpfaengerEmail2", "cc@example.org");
		setze("tfBetreff", "Hallo");
		setze("taMessage", "Text");
		assertEquals(JOptionPane.INFORMATION_MESSAGE, sende());
		var m = mail.getReceivedMessages()[0];
		assertEquals("von@example.org an@example.org cc@example.org Hallo Text", m.getFrom()[0] + " " + m.getHeader("To", "")
				+ " " + m.getHeader("Cc", "") + " " + m.getSubject() + " " + ((Multipart) m.getContent()).getBodyPart(0).getContent());
	}

	@Test
	public void sendetPerSMS() throws Exception
	{
		((AbstractButton) feld("cbSMS")).setSelected(true);
		setze("tfTelefonnummer", "0170123");
		sende();
		// GreenMail registers a user for each delivery address, so this lookup shows the mail went
		// to the number at the sms.gateway domain.
		assertNotNull(mail.getUserManager().getUserByEmail("0170123@sms.example"));
	}

	@Test
	public void meldetFehlerOhneEmpfaenger() throws Exception
	{
		setze("tfEmpfaengerEmail", "");
		assertEquals(JOptionPane.ERROR_MESSAGE, sende());
		assertEquals(0, mail.getReceivedMessages().length);
	}

	@Test
	public void haengtDateiAn() throws Exception
	{
		var datei = Files.writeString(Files.createTempFile("anhang", ".txt"), "Inhalt").toFile();
		JFileChooser auswahl = druecke("btDateiAnhaengen");
		auswahl.setSelectedFile(datei);
		// Approving closes the chooser; the join makes sure the file is attached before sending.
		auswahl.approveSelection();
		knopf.join();
		sende();
		var teile = (Multipart) mail.getReceivedMessages()[0].getContent();
		// Part 0 holds the text, so the attachment is part 1.
		assertEquals(datei.getName() + " Inhalt", teile.getBodyPart(1).getFileName() + " " + teile.getBodyPart(1).getContent());
	}

	@Test
	public void fuelltAnAusKontakten() throws Exception
	{
		JOptionPane auswahl = druecke("btContacts");
		// Selects the second contact, and setValue(0) then confirms that choice.
		auswahl.setInputValue(auswahl.getSelectionValues()[1]);
		auswahl.setValue(0);
		knopf.join();
		assertEquals("Bernd Beispiel <bernd@example.org>", ((JTextComponent) feld("tfEmpfaengerEmail")).getText());
	}
}
