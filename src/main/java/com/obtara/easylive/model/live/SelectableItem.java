/*
 * An option with a coin price, a type code and a label. Its selected flag starts false and changes
 * only through setSelected.
 */
package com.obtara.easylive.model.live;

public class SelectableItem {
    public int count; // 需要支付的金币数
    public int type; // 更换音乐、换成这首、恢复原唱等
    public String label;
    private boolean selected;

    public SelectableItem(int count, int type, String label) {
        this.count = count;
        this.type = type;
        this.label = label;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
