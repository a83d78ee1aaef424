// Stand-in for NiceDialog's ViewConvertListener (com.othershe.nicedialog): the callback that binds
// the dialog's inflated layout.
package com.othershe.nicedialog;

public abstract class ViewConvertListener {
    public abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);
}
