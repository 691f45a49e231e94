// Stand-in for com.zero.magicshow (camera/filter library): preview-ready callback.
package com.zero.magicshow.common.iface;

public interface InitFilterListener {
    void onInitFilter();
}
