// Stand-in for MZBannerView (com.zhouwei.mzbanner.holder) MZHolderCreator: makes a page holder.
package com.zhouwei.mzbanner.holder;

public interface MZHolderCreator<VH extends MZViewHolder> {
    VH createViewHolder();
}
