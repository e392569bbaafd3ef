/*
 * Keeps one wrapper per support menu item or submenu, so repeated wrap calls for the same support
 * object return the same wrapper. Both caches are created lazily on the first wrap. The remove
 * methods drop cached item wrappers by group or item id. Objects that are not support types pass
 * through unchanged and are never cached.
 */
package menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.internal.view.SupportSubMenu;

// Caches wrappers created for support menu items and submenus.
abstract class MenuWrapper {
   final Context context;
   /**
    * Keyed by the support item and holding its MenuItemWrapperICS; null until the first support
    * item is wrapped.
    */
   private SimpleArrayMap<SupportMenuItem, MenuItem> menuItemCache;
   private SimpleArrayMap<SupportSubMenu, SubMenu> subMenuCache;

   MenuWrapper(Context context) {
      this.context = context;
   }

   final MenuItem wrapMenuItem(MenuItem item) {
      Object result;
      if (item instanceof SupportMenuItem) {
         SupportMenuItem supportItem = (SupportMenuItem)item;
         if (this.menuItemCache == null) {
            this.menuItemCache = new SimpleArrayMap();
         }

         MenuItem cached = this.menuItemCache.get(item);
         result = cached;
         if (cached == null) {
            cached = new MenuItemWrapperICS(this.context, supportItem);
            this.menuItemCache.put(supportItem, cached);
            result = cached;
         }
      } else {
         result = item;
      }

      return (MenuItem)result;
   }

   final SubMenu wrapSubMenu(SubMenu menu) {
      if (!(menu instanceof SupportSubMenu)) {
         return menu;
      } else {
         SupportSubMenu supportSubMenu = (SupportSubMenu)menu;
         if (this.subMenuCache == null) {
            this.subMenuCache = new SimpleArrayMap();
         }

         SubMenu cached = this.subMenuCache.get(supportSubMenu);
         if (cached == null) {
            cached = new SubMenuWrapper(this.context, supportSubMenu);
            this.subMenuCache.put(supportSubMenu, cached);
         }

         return cached;
      }
   }

   /**
    * Empties both caches but keeps the map objects, so later wraps reuse them.
    */
   final void clearCaches() {
      SimpleArrayMap cache = this.menuItemCache;
      if (cache != null) {
         cache.clear();
      }

      cache = this.subMenuCache;
      if (cache != null) {
         cache.clear();
      }

   }

   final void internalRemoveGroup(int groupId) {
      if (this.menuItemCache != null) {
         int index = 0;

         while(index < this.menuItemCache.size()) {
            if (this.menuItemCache.valueAt(index).getGroupId() == groupId) {
               this.menuItemCache.removeAt(index);
               // Steps back after removeAt because later entries shift down one slot, so with the
               // ++index below the same index is checked again. With group entries at 0 and 1:
               // entry 0 is removed, index goes to -1 then 0, and the former entry 1, now at 0, is
               // removed too.
               --index;
            }

            ++index;
         }

      }
   }

   final void internalRemoveItem(int itemId) {
      if (this.menuItemCache != null) {
         int index = 0;

         while(index < this.menuItemCache.size()) {
            if (this.menuItemCache.valueAt(index).getItemId() == itemId) {
               this.menuItemCache.removeAt(index);
               // Stops at the first match, so only one cached wrapper with this id is removed.
               return;
            }

            ++index;
         }

      }
   }
}
