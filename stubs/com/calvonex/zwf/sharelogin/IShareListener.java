// Stand-in for the maker's share/sign-in library (com.calvonex.zwf.sharelogin): the outcome of a share.
package com.calvonex.zwf.sharelogin;

public interface IShareListener {
    void onSuccess();

    void onError(String msg);

    void onCancel();
}
