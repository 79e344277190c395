/*
 * Forwards action events from the proxy dialog's OK button to its package-private handler, which
 * sets isOK and then disposes the dialog.
 */
package norvitro;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogProxy_jButtonOK_actionAdapter implements ActionListener {
    DialogProxy adaptee;

    DialogProxy_jButtonOK_actionAdapter(DialogProxy adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonOK_actionPerformed(e);
    }
}
