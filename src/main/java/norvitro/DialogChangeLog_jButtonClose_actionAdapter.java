/*
 * Forwards action events from the change-log Close button to the dialog's package-private handler.
 */
package norvitro;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogChangeLog_jButtonClose_actionAdapter implements ActionListener {
    DialogChangeLog adaptee;

    DialogChangeLog_jButtonClose_actionAdapter(DialogChangeLog adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonClose_actionPerformed(e);
    }
}
