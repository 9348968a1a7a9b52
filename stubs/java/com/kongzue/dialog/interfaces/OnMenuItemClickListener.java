// Stand-in for the DialogV3 library's menu-item listener: gets the pressed item's text and index.
package com.kongzue.dialog.interfaces;

public interface OnMenuItemClickListener {
    void onClick(String text, int index);
}
