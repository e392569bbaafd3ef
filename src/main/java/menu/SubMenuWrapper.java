package menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.internal.view.SupportSubMenu;

/**
 * A framework SubMenu over a support submenu: every call goes to the support submenu, and the
 * items and submenus it hands back are wrapped (once each, by MenuWrapper).
 */
class SubMenuWrapper extends MenuWrapper implements SubMenu {
   private final SupportSubMenu subMenu;

   SubMenuWrapper(Context context, SupportSubMenu subMenu) {
      super(context);
      this.subMenu = subMenu;
   }

   @Override
   public SubMenu setHeaderTitle(int titleRes) {
      subMenu.setHeaderTitle(titleRes);
      return this;
   }

   @Override
   public SubMenu setHeaderTitle(CharSequence title) {
      subMenu.setHeaderTitle(title);
      return this;
   }

   @Override
   public SubMenu setHeaderIcon(int iconRes) {
      subMenu.setHeaderIcon(iconRes);
      return this;
   }

   @Override
   public SubMenu setHeaderIcon(Drawable icon) {
      subMenu.setHeaderIcon(icon);
      return this;
   }

   @Override
   public SubMenu setHeaderView(View view) {
      subMenu.setHeaderView(view);
      return this;
   }

   @Override
   public void clearHeader() {
      subMenu.clearHeader();
   }

   @Override
   public SubMenu setIcon(int iconRes) {
      subMenu.setIcon(iconRes);
      return this;
   }

   @Override
   public SubMenu setIcon(Drawable icon) {
      subMenu.setIcon(icon);
      return this;
   }

   @Override
   public MenuItem getItem() {
      return wrapMenuItem(subMenu.getItem());
   }

   @Override
   public MenuItem add(CharSequence title) {
      return wrapMenuItem(subMenu.add(title));
   }

   @Override
   public MenuItem add(int titleRes) {
      return wrapMenuItem(subMenu.add(titleRes));
   }

   @Override
   public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
      return wrapMenuItem(subMenu.add(groupId, itemId, order, title));
   }

   @Override
   public MenuItem add(int groupId, int itemId, int order, int titleRes) {
      return wrapMenuItem(subMenu.add(groupId, itemId, order, titleRes));
   }

   @Override
   public SubMenu addSubMenu(CharSequence title) {
      return wrapSubMenu(subMenu.addSubMenu(title));
   }

   @Override
   public SubMenu addSubMenu(int titleRes) {
      return wrapSubMenu(subMenu.addSubMenu(titleRes));
   }

   @Override
   public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
      return wrapSubMenu(subMenu.addSubMenu(groupId, itemId, order, title));
   }

   @Override
   public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
      return wrapSubMenu(subMenu.addSubMenu(groupId, itemId, order, titleRes));
   }

   @Override
   public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
         Intent intent, int flags, MenuItem[] outSpecificItems) {
      MenuItem[] items = outSpecificItems != null ? new MenuItem[outSpecificItems.length] : null;
      int result = subMenu.addIntentOptions(groupId, itemId, order, caller, specifics, intent, flags, items);
      if (items != null) {
         for (int i = 0; i < items.length; i++) {
            outSpecificItems[i] = wrapMenuItem(items[i]);
         }
      }
      return result;
   }

   @Override
   public void removeItem(int id) {
      internalRemoveItem(id);
      subMenu.removeItem(id);
   }

   @Override
   public void removeGroup(int groupId) {
      internalRemoveGroup(groupId);
      subMenu.removeGroup(groupId);
   }

   @Override
   public void clear() {
      clearCaches();
      subMenu.clear();
   }

   @Override
   public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
      subMenu.setGroupCheckable(group, checkable, exclusive);
   }

   @Override
   public void setGroupVisible(int group, boolean visible) {
      subMenu.setGroupVisible(group, visible);
   }

   @Override
   public void setGroupEnabled(int group, boolean enabled) {
      subMenu.setGroupEnabled(group, enabled);
   }

   @Override
   public boolean hasVisibleItems() {
      return subMenu.hasVisibleItems();
   }

   @Override
   public MenuItem findItem(int id) {
      return wrapMenuItem(subMenu.findItem(id));
   }

   @Override
   public int size() {
      return subMenu.size();
   }

   @Override
   public MenuItem getItem(int index) {
      return wrapMenuItem(subMenu.getItem(index));
   }

   @Override
   public void close() {
      subMenu.close();
   }

   @Override
   public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
      return subMenu.performShortcut(keyCode, event, flags);
   }

   @Override
   public boolean isShortcutKey(int keyCode, KeyEvent event) {
      return subMenu.isShortcutKey(keyCode, event);
   }

   @Override
   public boolean performIdentifierAction(int id, int flags) {
      return subMenu.performIdentifierAction(id, flags);
   }

   @Override
   public void setQwertyMode(boolean isQwerty) {
      subMenu.setQwertyMode(isQwerty);
   }
}
