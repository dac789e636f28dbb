/*
 * Builds a Swing panel for sending one email over SMTP: a form for the server, an optional login,
 * the addresses, the subject and attachment paths, plus a body area and a status area with a Send
 * Mail button. Ticking the authentication box enables the user name and password fields and clears
 * them; Browse fills the attachments field with a comma-separated list of chosen paths. Send Mail
 * runs doSend, which checks host, port, From and To in that order, then builds an EmailMessage
 * with the body as one part plus each listed file, sends it and writes the result to the status
 * area. Exceptions from doSend appear in the status area as text, while failed input checks show
 * dialogs.
 */
package demo;

import biz.norlerix.util.mail.EmailMessage;
import biz.norlerix.util.mail.MimeEncoder;
import biz.norlerix.util.mail.MsgPart;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Listens to its own Browse and Send Mail buttons and to the authentication checkbox; each handler
 * compares the event source with those fields to tell them apart.
 */
class SmtpClient extends JPanel implements ActionListener, ItemListener {
        JFrame frame;
        private JPanel northPanel;
        private JLabel hostNameLabel;
        private JLabel portLabel;
        private JLabel userNameLabel;
        private JLabel passwordLabel;
        private JLabel fromLabel;
        private JLabel toLabel;
        private JLabel ccLabel;
        private JLabel bccLabel;
        private JLabel subjectLabel;
        private JLabel attachLabel;
        private JTextField hostNameField;
        private JTextField portField;
        private JTextField userNameField;
        private JTextField passwordField;
        private JTextField fromField;
        private JTextField toField;
        private JTextField ccField;
        private JTextField bccField;
        private JTextField subjectField;
        private JTextField attachField;
        private JButton attachButton;
        private JLabel authenticationLabel;
        private JCheckBox authenticationCheckBox;

        private JPanel centerPanel;
        private JLabel bodyLabel;
        private JTextArea bodyField;

        private JPanel southPanel;
        private JLabel statusLabel;
        private JTextArea statusField;
        private JButton sendButton;
        /**
         * Replaced by a new message on every send whose input checks pass, and left holding the
         * last one afterwards.
         */
        private EmailMessage message;

        /**
         * The frame is kept only as the parent for the file chooser and the message dialogs.
         */
        public SmtpClient(JFrame frame) {
                // Set the layout of SmtpClient panel
                this.setLayout(new BorderLayout(0, 3));

                this.frame = frame;

                // Initialize northPanel
                northPanel = new JPanel();
                GridBagLayout gridBagLayout = new GridBagLayout();
                northPanel.setLayout(gridBagLayout);

                hostNameLabel = new JLabel("SMTP Server Host:");
                portLabel = new JLabel("Port:");
                authenticationLabel = new JLabel("Authentication allowed?");
                userNameLabel = new JLabel("User name:");
                passwordLabel = new JLabel("Password:");
                fromLabel = new JLabel("From:");
                toLabel = new JLabel("To:");
                ccLabel = new JLabel("Cc:");
                bccLabel = new JLabel("Bcc:");
                subjectLabel = new JLabel("Subject:");
                attachLabel = new JLabel("Attachments:");

                hostNameField = new JTextField(30);
                portField = new JTextField(10);
                // 25 is the standard SMTP port, so doSend's port checks pass unless the user edits
                // the field.
                portField.setText("25");
                // Starts unticked, which matches the disabled user name and password controls set
                // up just below; itemStateChanged keeps the two in step after that.
                authenticationCheckBox = new JCheckBox("", false);
                authenticationCheckBox.addItemListener(this);
                userNameField = new JTextField(20);
                userNameLabel.setEnabled(false);
                userNameField.setEnabled(false);
                passwordField = new JTextField(20);
                passwordLabel.setEnabled(false);
                passwordField.setEnabled(false);
                fromField = new JTextField(30);
                toField = new JTextField(30);
                ccField = new JTextField(30);
                bccField = new JTextField(30);
                subjectField = new JTextField(30);
                attachField = new JTextField(30);

                attachButton = new JButton("Browse");
                attachButton.setMnemonic('B');
                attachButton.addActionListener(this);

                // Each row puts a label in column 0 and its field in column 1; only the
                // attachments row, row 10, also uses column 2, for the Browse button.
                constrain(northPanel, hostNameLabel, 0, 0, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, hostNameField, 1, 0, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, portLabel, 0, 1, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, portField, 1, 1, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, authenticationLabel, 0, 2, 1, 1,
                                GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, authenticationCheckBox, 1, 2, 1, 1,
                                GridBagConstraints.VERTICAL, GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, userNameLabel, 0, 3, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, userNameField, 1, 3, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, passwordLabel, 0, 4, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, passwordField, 1, 4, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, fromLabel, 0, 5, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, fromField, 1, 5, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, toLabel, 0, 6, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, toField, 1, 6, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, ccLabel, 0, 7, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, ccField, 1, 7, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, bccLabel, 0, 8, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, bccField, 1, 8, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, subjectLabel, 0, 9, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, subjectField, 1, 9, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, attachLabel, 0, 10, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, attachField, 1, 10, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, attachButton, 2, 10, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);

                this.add(northPanel, BorderLayout.NORTH);

                // Initialize centerPanel
                centerPanel = new JPanel();
                centerPanel.setLayout(new BorderLayout());

                bodyLabel = new JLabel("Message Body:");
                // Editable, unlike the status area; its text becomes the message body in doSend.
                bodyField = new JTextArea(10, 50);

                centerPanel.add(bodyLabel, BorderLayout.NORTH);
                centerPanel.add(new JScrollPane(bodyField), BorderLayout.CENTER);

                this.add(centerPanel, BorderLayout.CENTER);

                // Initialize southPanel
                southPanel = new JPanel();
                southPanel.setLayout(new BorderLayout());

                statusLabel = new JLabel("Status:");
                statusField = new JTextArea(5, 50);
                // Read-only: only doSend and the send handler write to it, and doSend clears it at
                // the start of each attempt.
                statusField.setEditable(false);
                sendButton = new JButton("Send Mail");
                sendButton.setMnemonic('S');
                sendButton.addActionListener(this);

                southPanel.add(statusLabel, BorderLayout.NORTH);
                southPanel.add(new JScrollPane(statusField), BorderLayout.CENTER);
                southPanel.add(sendButton, BorderLayout.SOUTH);

                this.add(southPanel, BorderLayout.SOUTH);
        }

        /**
         * A fixed 5-pixel margin on every side around the three panels, whatever Border the panel
         * may have.
         */
        public Insets getInsets() {
                return new Insets(5, 5, 5, 5);
        }

        // Constrain method
        public void constrain(Container container, Component component, int gridx,
                        int gridy, int gridwidth, int gridheight, int fill, int anchor,
                        int top, int left, int bottom, int right) {
                // Same helper as in the POP3 panel: weights stay at zero, and the caller's cell,
                // span, fill, anchor and insets are copied in as given.
                GridBagConstraints gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = gridx;
                gridBagConstraints.gridy = gridy;

                gridBagConstraints.gridwidth = gridwidth;
                gridBagConstraints.gridheight = gridheight;
                gridBagConstraints.fill = fill;
                gridBagConstraints.anchor = anchor;
                gridBagConstraints.insets = new Insets(top, left, bottom, right);

                ((GridBagLayout) container.getLayout()).setConstraints(component,
                                gridBagConstraints);
                // The container must already use GridBagLayout, or the cast above throws
                // ClassCastException before the component is added.
                container.add(component);
        }

        public void actionPerformed(ActionEvent actionEvent) {
                if (actionEvent.getSource() == attachButton)
                        this.doAttach();
                else if (actionEvent.getSource() == sendButton) {
                        try {
                                this.doSend();
                        } catch (Exception ex) {
                                // Any exception thrown out of doSend replaces the status text with
                                // its toString; dialogs are used only for the input checks inside
                                // doSend.
                                statusField.setText(ex.toString());
                        }

                }
        }

        public void itemStateChanged(ItemEvent itemEvent) {

                if (itemEvent.getSource() == authenticationCheckBox) {
                        boolean sel = authenticationCheckBox.isSelected();
                        // Both fields are emptied on every toggle, ticking or unticking, so
                        // details typed earlier are dropped and an unticked box always leaves them
                        // blank.
                        userNameField.setText("");
                        passwordField.setText("");
                        userNameLabel.setEnabled(sel);
                        userNameField.setEnabled(sel);
                        passwordLabel.setEnabled(sel);
                        passwordField.setEnabled(sel);
                }
        }

        /**
         * The chosen files replace the whole attachments field; cancelling the dialog leaves the
         * field as it was.
         */
        private void doAttach() {
                JFileChooser fileChooser = new JFileChooser();
                fileChooser.setDialogTitle("Select file(s) to attach with mail");
                fileChooser.setMultiSelectionEnabled(true);
                int userAction = fileChooser.showOpenDialog(frame);
                if (userAction == JFileChooser.APPROVE_OPTION) {
                        File files[] = fileChooser.getSelectedFiles();
                        // Example: choosing /a/x.txt and /a/y.pdf builds "/a/x.txt,/a/y.pdf," and
                        // the trailing comma is cut off below. doSend splits this field on commas,
                        // so the comma is the separator that both methods share.
                        String fileNames = new String("");
                        for (int i = 0; i < files.length; i++) {
                                fileNames = fileNames + files[i].getPath() + ",";
                        }
                        // The check keeps substring from being given length minus one on an empty
                        // string, which would throw when no paths were added.
                        if (!fileNames.trim().equals(""))
                                fileNames = fileNames
                                                .substring(0, fileNames.length() - 1);
                        attachField.setText(fileNames);
                }
        }

        private void doSend() throws Exception {
                // Cleared first so a result from an earlier send does not stay on screen during
                // this attempt.
                statusField.setText("");
                String host = hostNameField.getText();
                if (host == null || host.trim().equals("")) {
                        JOptionPane.showMessageDialog(frame,
                                        "Please enter SMTP Server Host.", "Message",
                                        JOptionPane.ERROR_MESSAGE);
                        return;
                }

                String portText = portField.getText();
                if (portText == null || portText.trim().equals("")) {
                        JOptionPane.showMessageDialog(frame,
                                        "Please enter Port.", "Message",
                                        JOptionPane.ERROR_MESSAGE);
                        return;
                }
                int port = -1;
                try {
                        // parseInt does not trim, so " 25" fails here with the numeric-value
                        // dialog even though it passed the emptiness check.
                        port = Integer.parseInt(portText);
                } catch (NumberFormatException e) {
                        JOptionPane.showMessageDialog(frame,
                                        "Please enter valid numeric value for the Port.", "Message",
                                        JOptionPane.ERROR_MESSAGE);
                        return;
                }
                // Accepts 0 through 65535; "99999" parses but is rejected with the same dialog as
                // text that is not a number.
                if (!(port >= 0 && port <= 65535)) {
                        JOptionPane.showMessageDialog(frame,
                                        "Please enter valid numeric value for the Port.", "Message",
                                        JOptionPane.ERROR_MESSAGE);
                        return;
                }

                // The user name and password are read whatever the checkbox says; when it is
                // unticked they are empty because itemStateChanged cleared them, and AUTH_NONE is
                // chosen below.
                boolean authenticate = authenticationCheckBox.isSelected();
                String userName = userNameField.getText();
                String password = passwordField.getText();
                String from = fromField.getText();

                if (from == null || from.trim().equals("")) {
                        JOptionPane.showMessageDialog(frame,
                                        "Please enter From address.", "Message",
                                        JOptionPane.ERROR_MESSAGE);
                        return;
                }

                String to = toField.getText();

                if (to == null || to.trim().equals("")) {
                        JOptionPane.showMessageDialog(frame,
                                        "Please enter To address.", "Message",
                                        JOptionPane.ERROR_MESSAGE);
                        return;
                }

                // Cc, Bcc, subject, attachments and body are optional: a null becomes an empty
                // string so the calls below always get a String, and no dialog is shown for them.
                String cc = ccField.getText();
                if (cc == null)
                        cc = new String("");
                String bcc = bccField.getText();
                if (bcc == null)
                        bcc = new String("");
                String subject = subjectField.getText();
                if (subject == null)
                        subject = new String("");
                String attach = attachField.getText();
                if (attach == null)
                        attach = new String("");
                String body = bodyField.getText();
                if (body == null)
                        body = new String("");

                message = new EmailMessage();
                message.from = from;
                // The To, Cc and Bcc texts are each passed whole, as typed, in a single call.
                message.addRecipient(to);
                message.addCC(cc);
                message.debug = true;
                message.addBCC(bcc);
                message.subject = subject;
                // The body goes in as a part of its own, with the QUOTED encoding constant, and is
                // added before the attachment loop runs.
                MsgPart part = new MsgPart();
                part.setData(body, MimeEncoder.QUOTED);
                message.addPart(part);
                // A path that cannot be read stops the send; an empty field attaches nothing.
                for (String path : attach.split(","))
                        if (!path.trim().equals("") && !message.addFile(new File(path.trim()))) {
                                // Files listed before the failing one were already added to this
                                // message, but it is not sent; the next send builds a new message.
                                statusField.setText("Cannot read attachment " + path.trim());
                                return;
                        }

                message.authUser = userName;
                message.authPwd = password;
                // A ticked box picks AUTH_LOGIN and an unticked one AUTH_NONE; both constants are
                // read through the message instance.
                message.autMethod = authenticate ? message.AUTH_LOGIN : message.AUTH_NONE;
                message.smtpServer = host;
                message.smtpPort = port;
                // Example: a result of 550 shows "550 " followed by smtpStatus, while a result of
                // 0 shows smtpStatus alone with no number.
                int result = message.sendMail();
                // sendMail returns 0 on success, else the reply code that stopped it or -1.
                statusField.setText((result == 0 ? "" : result + " ") + message.smtpStatus);
        }

}
