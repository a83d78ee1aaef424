// Stand-in for NiceDialog (com.othershe.nicedialog.NiceDialog): the builder entry point.
package com.othershe.nicedialog;

public class NiceDialog extends BaseNiceDialog {
    public static NiceDialog init() {
        return new NiceDialog();
    }
}
