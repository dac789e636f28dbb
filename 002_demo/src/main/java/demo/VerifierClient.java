/*
 * Builds a small Swing panel that checks one email address with the mail library's Verifier:
 * fields for a DNS name and the address, a checkbox for server verification, a Verify button and a
 * red result label. The checkbox handler copies its state into the flag field. The Verify handler
 * passes the DNS name, the address and that flag to a new Verifier, then shows Good Email, Bad
 * Email or Verify failed.
 */
package demo;

import biz.norlerix.util.mail.Verifier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class VerifierClient extends JPanel implements ActionListener, ItemListener {
        private JPanel panel;
        private JLabel emailLabel, ifServerLabel, dnsLabel, resultLabel;
        private JTextField emailText, dnsText;
        private JButton verifyButton;
        private JCheckBox ifServerChoice;
        JFrame frame;
        /**
         * Mirrors the checkbox and starts false like it; it is read only when Verify is clicked.
         */
        boolean flag = false;
        Font boldFont = new Font("Dialog", Font.BOLD, 14);

        // constructor
        public VerifierClient(JFrame frame) {
                // Set the layout of VerifierClient panel
                setLayout(new BorderLayout(0, 3));

                this.frame = frame;

                dnsLabel = new JLabel("Input DNS Name");
                emailLabel = new JLabel("Input Email Address:");
                ifServerLabel = new JLabel("Use Server Verify");
                resultLabel = new JLabel("Result");

                ifServerChoice = new JCheckBox("", false);
                ifServerChoice.addItemListener(this);

                emailText = new JTextField(20);
                dnsText = new JTextField(20);

                // 定义验证按钮
                verifyButton = new JButton("Verify");
                verifyButton.setFont(boldFont);
                verifyButton.setBackground(new Color(200, 240, 148));
                // 为按钮注册监听器
                verifyButton.addActionListener(this);

                // These fixed bounds take effect because the layout is set to null below, and that
                // call also replaces the BorderLayout set at the start of the constructor.
                dnsLabel.setBounds(45, 45, 125, 20);
                dnsText.setBounds(180, 45, 100, 20);
                emailLabel.setBounds(45, 80, 125, 20);
                emailText.setBounds(180, 80, 100, 20);
                ifServerLabel.setBounds(45, 115, 125, 20);
                ifServerChoice.setBounds(180, 115, 125, 20);
                verifyButton.setBounds(135, 185, 100, 20);
                resultLabel.setBounds(135, 145, 100, 20);
                resultLabel.setForeground(Color.red);

                // 为面板设置布局为绝对定位
                setLayout(null);
                add(dnsLabel);
                add(dnsText);
                add(emailLabel);
                add(emailText);
                add(ifServerLabel);
                add(ifServerChoice);
                add(verifyButton);
                add(resultLabel);
        }

        // ActionListener Implementation
        public void actionPerformed(ActionEvent event) {
                if (event.getSource() == verifyButton) {
                        String email = emailText.getText();
                        if (email == null) {
                                email = new String("");
                        }
                        String dnsName = dnsText.getText();
                        if (dnsName == null) {
                                dnsName = new String("");
                        }
                        // A new Verifier is built on each click from the current text, so edits
                        // made between clicks are always used; empty fields are passed on as empty
                        // strings, not rejected.
                        Verifier verifier = new Verifier(dnsName, email, flag);
                        try {
                                // true shows Good Email and false shows Bad Email, replacing
                                // whatever the label said before.
                                boolean test = verifier.validateEmailAddress();
                                if (test) {
                                        resultLabel.setText("Good Email");
                                } else {
                                        resultLabel.setText("Bad Email");
                                }
                        } catch (Exception e) {
                                // On failure the result label says so in place of the previous
                                // result; the error itself appears on the console.
                                System.out.println(e.toString());
                                resultLabel.setText("Verify failed");
                        }
                }
        }// end actionPerformed

        // ItemListener Implementation
        public void itemStateChanged(ItemEvent itemEvent) {
                if (itemEvent.getSource() == ifServerChoice) {
                        // Fires on both tick and untick, so flag always matches the box at the
                        // moment Verify is pressed.
                        flag = ifServerChoice.isSelected();

                }

        }

}
