/*
 * Forwards action events from the proxy dialog's Cancel button to its package-private handler,
 * which closes the dialog without setting isOK.
 */
package norvitro;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogProxy_jButtonCancel_actionAdapter implements ActionListener {
    DialogProxy adaptee;

    DialogProxy_jButtonCancel_actionAdapter(DialogProxy adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonCancel_actionPerformed(e);
    }
}
