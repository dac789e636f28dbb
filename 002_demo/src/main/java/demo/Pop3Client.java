/*
 * Builds a Swing panel for reading a POP3 mailbox: a connection form at the top, a read-only table
 * of message headers with two buttons in the middle, and a read-only body area at the bottom. Get
 * Mail Headers clears the table and calls openConnection, which checks the form and puts a
 * connected client in the shared pop field. It then fetches messages by 1-based number, at most
 * 200, adds one row per message and disconnects in a finally block. Get Mail hands the selected
 * row plus one, as a message number, to a new GetMailUtil along with this panel. The form rows are
 * placed with constrain, which needs a container that uses GridBagLayout.
 */
package demo;

import biz.norlerix.util.mail.EmailMessage;
import biz.norlerix.util.mail.PopClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

class Pop3Client extends JPanel implements ActionListener {

        JFrame frame;

        JPanel northPanel;
        JLabel hostNameLabel;
        JLabel portLabel;
        JLabel userNameLabel;
        JLabel passwordLabel;
        JLabel delLabel;
        JTextField hostNameField;
        JTextField portField;
        JTextField userNameField;
        JPasswordField passwordField;

        JPanel centerPanel;
        DefaultTableModel mailHeadersTableModel;
        JTable mailHeadersTable;
        JPanel centerLowerPanel;
        JPanel centerLowerUpperPanel;
        JButton getMailHeadersButton;
        JButton getMailButton;
        JLabel mailStatusLabel;

        JPanel southPanel;
        JLabel statusLabel;
        JTextArea bodyField;

        /**
         * Set only by openConnection, and null means the last check of the form failed; the header
         * handler tests it before any call on the client. Like the other fields it is
         * package-private, so other classes in the demo package can reach it.
         */
        PopClient pop;

        /**
         * The frame is kept only as the parent for message dialogs; the BorderLayout gaps put 3
         * pixels between the north, center and south panels.
         */
        public Pop3Client(JFrame frame) {
                // Set the layout of Pop3Client panel
                setLayout(new BorderLayout(0, 3));

                this.frame = frame;

                // Initialize northPanel
                northPanel = new JPanel();
                GridBagLayout gridBagLayout = new GridBagLayout();
                northPanel.setLayout(gridBagLayout);

                hostNameLabel = new JLabel("POP3 Server Host:");
                portLabel = new JLabel("Port:");
                userNameLabel = new JLabel("User Name:");
                passwordLabel = new JLabel("Password:");

                hostNameField = new JTextField(40);
                portField = new JTextField(10);
                // 110 is the standard POP3 port, so the field starts filled and openConnection's
                // port checks pass unless the user changes it.
                portField.setText("110");
                userNameField = new JTextField(40);
                passwordField = new JPasswordField(40);
                passwordField.setEchoChar('*');

                // Labels go in column 0 and fields in column 1, one pair per row from 0 to 3; no
                // weights are set, so GridBagLayout leaves spare space around the grid instead of
                // stretching the fields.
                constrain(northPanel, hostNameLabel, 0, 0, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, hostNameField, 1, 0, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, portLabel, 0, 1, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, portField, 1, 1, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, userNameLabel, 0, 2, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, userNameField, 1, 2, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, passwordLabel, 0, 3, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);
                constrain(northPanel, passwordField, 1, 3, 1, 1, GridBagConstraints.VERTICAL,
                                GridBagConstraints.NORTHWEST, 0, 0, 0, 0);

                add(northPanel, BorderLayout.NORTH);

                // Initialize centerPanel
                centerPanel = new JPanel();
                centerPanel.setLayout(new BorderLayout(5, 5));

                mailHeadersTableModel = new DefaultTableModel();
                mailHeadersTableModel.addColumn(new String("No."));
                mailHeadersTableModel.addColumn(new String("Sender"));
                mailHeadersTableModel.addColumn(new String("Subject"));
                mailHeadersTableModel.addColumn(new String("Date"));

                // Cells are never editable, so a double-click selects a header row rather than
                // opening an editor over it.
                mailHeadersTable = new JTable(mailHeadersTableModel) {
                        public boolean isCellEditable(int row, int column) {
                                return false;
                        }
                };

                mailHeadersTable.getTableHeader().setReorderingAllowed(false);
                // Single selection makes getSelectedRow in the Get Mail branch name exactly one
                // message; no row sorter is installed, so the view row equals the insertion order,
                // which is the message number minus one.
                mailHeadersTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

                centerLowerPanel = new JPanel();
                centerLowerPanel.setLayout(new BorderLayout(0, 0));
                centerLowerUpperPanel = new JPanel();

                centerLowerUpperPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
                getMailHeadersButton = new JButton("     Get Mail Headers     ");
                getMailHeadersButton.setMnemonic('H');
                getMailHeadersButton.addActionListener(this);
                getMailButton = new JButton("     Get Mail     ");
                getMailButton.setMnemonic('M');
                getMailButton.addActionListener(this);
                centerLowerUpperPanel.add(getMailHeadersButton);
                centerLowerUpperPanel.add(getMailButton);

                // Red text centered under the buttons; the header handler sets it to an empty
                // string in its finally block after every fetch.
                mailStatusLabel = new JLabel("      ", JLabel.CENTER);
                mailStatusLabel.setForeground(Color.red);

                centerLowerPanel.add(centerLowerUpperPanel, BorderLayout.CENTER);
                centerLowerPanel.add(mailStatusLabel, BorderLayout.SOUTH);

                centerPanel.add(new JScrollPane(mailHeadersTable), BorderLayout.CENTER);
                centerPanel.add(centerLowerPanel, BorderLayout.SOUTH);

                add(centerPanel, BorderLayout.CENTER);

                // Initialize southPanel
                southPanel = new JPanel();
                southPanel.setLayout(new BorderLayout());

                statusLabel = new JLabel("Body:");
                // 5 rows by 50 columns sets the preferred size; the area is read-only, and
                // openConnection empties it before each connection attempt.
                bodyField = new JTextArea(5, 50);
                bodyField.setEditable(false);

                southPanel.add(statusLabel, BorderLayout.NORTH);

                southPanel.add(new JScrollPane(bodyField), BorderLayout.CENTER);
                add(southPanel, BorderLayout.SOUTH);

        }

        /**
         * Returning a new 5-pixel inset on every side makes BorderLayout place all three panels
         * inside that margin, whatever Border the panel may have.
         */
        public Insets getInsets() {
                return new Insets(5, 5, 5, 5);
        }

        // Constrain method
        public void constrain(Container container, Component component, int gridx,
                        int gridy, int gridwidth, int gridheight, int fill, int anchor,
                        int top, int left, int bottom, int right) {
                // Weights stay at their default of zero, and the caller's cell, span, fill, anchor
                // and four inset values are copied in as given.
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

        // Action Listener Implementation
        public void actionPerformed(ActionEvent actionEvent) {

                if (actionEvent.getSource() == getMailHeadersButton) {
                        // Clearing comes before openConnection, so the old rows disappear even
                        // when a check fails and nothing is fetched.
                        mailHeadersTableModel.setRowCount(0);
                        openConnection();
                        // Input validation failed before any connection was made
                        if (pop == null)
                                return;

                        // Example: with 350 messages, count becomes 200 and rows 1 to 200 are
                        // fetched; with 0 messages the loop does not run and the finally block
                        // still disconnects.
                        int noOfMessages = pop.numberMessages;
                        int count = 0;

                        if (noOfMessages > 200)
                                count = 200;
                        else
                                count = noOfMessages;

                        try {
                                for (int i = 0; i < count; i++) {
                                        // retrieveMsg takes the 1-based message number, hence i +
                                        // 1; the same number goes into the No. column as a string.
                                        EmailMessage em = pop.retrieveMsg(i + 1);
                                        // The element order must match the four columns added to
                                        // the model: number, sender, subject, date.
                                        Vector rowData = new Vector();
                                        rowData.addElement(String.valueOf(i + 1));
                                        rowData.addElement(em.from);
                                        rowData.addElement(em.subject);
                                        rowData.addElement(em.smtpDate);
                                        mailHeadersTableModel.addRow(rowData);
                                }// end for loop.
                        } catch (Exception ex) {
                                // Any failure ends the loop early. Rows added before it stay in
                                // the table, and the error is shown in a dialog.
                                System.out.println(ex);
                                JOptionPane.showMessageDialog(frame, ex.toString(), "Message",
                                                JOptionPane.ERROR_MESSAGE);
                        } finally {
                                // Runs on success and on failure alike, so the label is cleared,
                                // both buttons are enabled and the client is disconnected; pop is
                                // not null here because the null case returned before the try.
                                mailStatusLabel.setText("");
                                getMailHeadersButton.setEnabled(true);
                                getMailButton.setEnabled(true);
                                pop.disconnect();
                        }// end finally
                } else if (actionEvent.getSource() == getMailButton) {
                        // -1 when no row is selected, which leads to the dialog instead of a
                        // fetch.
                        int selectedMailIndex = mailHeadersTable.getSelectedRow();
                        if (selectedMailIndex < 0) {
                                JOptionPane.showMessageDialog(frame,
                                                "Please select the mail from headers table.", "Message",
                                                JOptionPane.ERROR_MESSAGE);
                        } else {
                                // Row index plus one is the message number used when the header
                                // rows were built; selecting the third row gives 3. The new object
                                // is not kept in any field here.
                                new GetMailUtil(this, selectedMailIndex + 1);
                        }
                }// end else if (actionEvent.getSource()== getMailButton)
        }// end actionPerformed

        /**
         * Checks host, port, user name and password in that order. The first missing or invalid
         * value shows a dialog and returns without connecting, leaving pop null. Only after every
         * check passes is pop set to a new client.
         */
        void openConnection() {
                // Reset first so that a client from an earlier click is never reused; the header
                // handler reads null as a failed check.
                pop = null;
                // Emptied before any check, so even a rejected attempt clears the text of the
                // previous message.
                bodyField.setText("");
                String host = hostNameField.getText();

                if (host == null || host.trim().equals("")) {
                        JOptionPane.showMessageDialog(frame,
                                        "Please enter POP3 Server Host.", "Message",
                                        JOptionPane.ERROR_MESSAGE);
                        return;
                }

                String portStr = portField.getText();

                if (portStr == null || portStr.trim().equals("")) {
                        JOptionPane.showMessageDialog(frame,
                                        "Please enter Port.", "Message",
                                        JOptionPane.ERROR_MESSAGE);
                        return;
                }

                int port = -1;

                try {
                        // parseInt does not trim, so " 110" passes the emptiness check above but
                        // fails here with the numeric-value dialog; "abc" fails the same way.
                        port = Integer.parseInt(portStr);
                } catch (NumberFormatException nfe) {
                        JOptionPane.showMessageDialog(frame,
                                        "Please enter valid numeric value for the Port.", "Message",
                                        JOptionPane.ERROR_MESSAGE);
                        return;
                }

                // Accepts 0 through 65535; "70000" parses but is rejected here with the same
                // message as a non-number.
                if (port < 0 || port > 65535) {
                        JOptionPane.showMessageDialog(frame,
                                        "Please enter valid numeric value for the Port.", "Message",
                                        JOptionPane.ERROR_MESSAGE);
                        return;
                }

                String user = userNameField.getText();

                if (user == null || user.trim().equals("")) {
                        JOptionPane.showMessageDialog(frame,
                                        "Please enter User Name.", "Message",
                                        JOptionPane.ERROR_MESSAGE);
                        return;
                }

                // getPassword gives a char array, which is turned into a String for the client; a
                // password of only spaces fails the trim check just like an empty one.
                String password = new String(passwordField.getPassword());
                if (password == null || password.trim().equals("")) {
                        JOptionPane.showMessageDialog(frame,
                                        "Please enter Password.", "Message",
                                        JOptionPane.ERROR_MESSAGE);
                        return;
                }

                // popPort is assigned before connect, so the value from the form is already in
                // place when connect runs.
                pop = new PopClient();
                pop.popPort = port;
                pop.connect(host, user, password);
        }// End openConnection

} // end class
