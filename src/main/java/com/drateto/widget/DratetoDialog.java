/*
 * Builds a skinned Dialog from settings collected by DialogBuilder. create() inflates one of two
 * layouts and picks one title form. It fills the body with exactly one of a message, a custom view
 * or an expandable list of items, then shows or hides the confirm, cancel and center buttons.
 * GroupedListAdapter supplies the list rows: one group row per item string, with child rows looked
 * up in a map keyed by that string. The setters must run before create(), and each create() builds
 * a new dialog from the current settings.
 */
package com.drateto.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;

import app.ui.colors.ThemeColors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DratetoDialog extends CustomDialog
{
	/**
	 * Caches the row's TextView in the view tag, so a recycled row skips the cast.
	 */
	static class GroupViewHolder
	{
		public TextView label;
	}
	static class ChildViewHolder
	{
		public TextView label;
	}
	/**
	 * Adapter for the list: groups keep the order of the array, and children are found by the
	 * group's string. Two equal group strings share one child list.
	 */
	public static class GroupedListAdapter
            extends BaseExpandableListAdapter {
        /**
         * Stays null with the first constructor. getChildrenCount then reports 0 for every group,
         * so the list asks for no child rows.
         */
        private HashMap<String,
                ArrayList<String>> childrenByGroup;
        private List<String> groups;
        private Context context;
        private int choiceMode;

        /**
         * Used when no child map is given, so every group has no children.
         */
        public GroupedListAdapter(
                Context context, String[] groups, int choiceMode) {
            this.context = context;
            this.choiceMode = choiceMode;

            this.groups = new ArrayList<String>();

            for (int i = 0; i < groups.length; i++) {
                this.groups.add(groups[i]);
            }
        }

        public GroupedListAdapter(Context context, String[] groups, int choiceMode,
                                  HashMap<String, ArrayList<String>> childrenByGroup) {
            this.context = context;
            this.choiceMode = choiceMode;
            this.groups = new ArrayList<String>();

            for (int i = 0; i < groups.length; i++) {
                this.groups.add(groups[i]);
            }
            this.childrenByGroup = childrenByGroup;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Finds the child list by the group's string, not by its position.
            return childrenByGroup.get(groups.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The id is only the child position, so it is unique within one group but not across
            // groups.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView,
                                 ViewGroup parent) {

            ChildViewHolder holder;

            // The root of the inflated layout is itself the TextView. Single-choice mode takes the
            // single-choice layout, and other modes take the plain item layout.
            if (convertView == null) {
                if (choiceMode == ListView.CHOICE_MODE_SINGLE) {
                    convertView = LayoutInflater.from(context)
                            .inflate(LayoutId.list_item_single_choice_view, null);
                } else {
                    convertView = LayoutInflater.from(context)
                            .inflate(LayoutId.drateto_dialog_listview_item, null);
                }
                holder = new ChildViewHolder();
                holder.label = (TextView) convertView;
                // The dark gray color is set only when a row is inflated. Recycled rows keep it
                // because only the text changes later.
                holder.label.setTextColor(Color.DKGRAY);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            holder.label.setText(childrenByGroup.get(groups.get(groupPosition)).get(childPosition));
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Returns zero when there is no map or the map has no key for this group. For example,
            // a group "A" missing from the map has 0 children.
            if(this.childrenByGroup == null|| this.childrenByGroup.get(groups.get(groupPosition))==null) return 0;
            return this.childrenByGroup.get(groups.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are positions, and hasStableIds below reports them as stable.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {

            GroupViewHolder holder;

            if (convertView == null) {
                if (choiceMode == ListView.CHOICE_MODE_SINGLE) {
                    convertView = LayoutInflater.from(context)
                            .inflate(LayoutId.list_item_single_choice_view, null);
                } else {
                    convertView = LayoutInflater.from(context)
                            .inflate(LayoutId.drateto_dialog_listview_item, null);
                }
                holder = new GroupViewHolder();
                holder.label = (TextView) convertView;
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            holder.label.setText(groups.get(groupPosition));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Reports stable ids even though they are plain positions.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {

            return true;
        }
    }

	/**
	 * Collects the settings that create() turns into a dialog. Each create() call builds a new
	 * DratetoDialog and stores it in dialog, which the child-click handler dismisses.
	 */
	public static class DialogBuilder {
		private Context context;
		private String title;
		private String message;
		private String[] items;
		private HashMap<String, ArrayList<String>> groupedItems;
		private Map<String, ItemSelectListener> childClickListeners;
		private GroupedListAdapter adapter;
		private View customView;
		/**
		 * The list row to check or select, 0 by default.
		 */
		private int selectedIndex = 0;
		/**
		 * The value 2 picks the v2 layout and its title color, and any other value picks the
		 * default layout.
		 */
		private int dialogStyle=0;
		private int listMode = ListView.CHOICE_MODE_NONE;
		private boolean cancelable = true;
		private boolean showSyncButton = false;
		/**
		 * These title strings start empty, and a split title row is shown only when one of its
		 * strings is non-empty. They are compared with equals, so they must not be null.
		 */
		private String title2Left = "";
		private String title2Right = "";
		private String title3Right = "";
		private String title3Center="";
		private String title3Left = "";
		private String confirmText;
		private String cancelText;


		private String centerText;
		private DialogInterface.OnCancelListener cancelListener;
		private DialogInterface.OnKeyListener keyListener;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private DialogInterface.OnClickListener centerListener;
		private DratetoDialog dialog;
		private View dialogView;
		/**
		 * Used only for the message body.
		 */
		private int messageGravity=Gravity.CENTER;
		private ItemSelectListener itemSelectListener;
		public DialogBuilder(Context context)
		{
			this.context = context;
		}

		/**
		 * Steps run in this order: layout, title, sync button, body, cancel behavior, buttons, and
		 * finally content on the dialog.
		 */
		public Dialog create()
		{
			 LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			 // The new dialog replaces the stored one, so the child-click handler of the latest
			 // list dismisses the latest dialog.
			 dialog = new DratetoDialog(this.context, StyleId.DratetoDialogStyle);

			if(dialogStyle==2) {
				dialogView = inflater.inflate(LayoutId.drateto_dialog_v2, null);
				dialogView.findViewById(IdRes.drateto_dialog_layout_title).setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.DIALOG_TITLE_V2_BG));
			}
			else
			{
				dialogView = inflater.inflate(LayoutId.drateto_dialog, null);
				dialogView.findViewById(IdRes.drateto_dialog_layout_title).setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.DIALOG_TITLE_BG));
			}
			// Title precedence is two-part, then three-part, then the plain title. For example,
			// title2Left "A" with title "B" shows the two-part row, and "B" is not shown.
			if (!title2Left.equals("") || !title2Right.equals(""))
			{
				((LinearLayout) dialogView.findViewById(IdRes.layout_dialog_title_one)).setVisibility(View.GONE);
				((LinearLayout) dialogView.findViewById(IdRes.layout_dialog_title_two)).setVisibility(View.VISIBLE);

				((TextView) dialogView.findViewById(IdRes.drateto_dialog_title2_left)).setText(title2Left);
				((TextView) dialogView.findViewById(IdRes.drateto_dialog_title2_right)).setText(title2Right);
			}
			else if(!title3Left.equals("") || !title3Right.equals("")||!title3Center.equals(""))
			{
				((LinearLayout) dialogView.findViewById(IdRes.layout_dialog_title_one)).setVisibility(View.GONE);
				((LinearLayout) dialogView.findViewById(IdRes.layout_dialog_title_three)).setVisibility(View.VISIBLE);
				((TextView) dialogView.findViewById(IdRes.drateto_dialog_title3_left)).setText(title3Left);
				((TextView) dialogView.findViewById(IdRes.drateto_dialog_title3_right)).setText(title3Right);
				((TextView) dialogView.findViewById(IdRes.drateto_dialog_title3_center)).setText(title3Center);
			}
			else if (title == null || title.equals(""))
			{
				// With no title at all, the title bar is hidden and the content area takes the
				// title background drawable.
				dialogView.findViewById(IdRes.drateto_dialog_layout_title).setVisibility(View.GONE);
				((LinearLayout) dialogView.findViewById(IdRes.drateto_dialog_context)).setBackgroundResource(DrawableId.drateto_dialog_title_bg);
			}
			else
			{
				((TextView) dialogView.findViewById(IdRes.drateto_dialog_title)).setText(title);
			}

			// The sync button is shown only on request, with its label read from the
			// SYNC_FINANCELIST message property.
			if(showSyncButton)
			{
				dialogView.findViewById(IdRes.sync_button_layout).setVisibility(View.VISIBLE);
				Button syncButton = (Button)dialogView.findViewById(IdRes.sync_button);
				syncButton.setText(AppConfigHelper.getMessages(context).getProperty("SYNC_FINANCELIST"));
				syncButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int value = CustomDialog.state;
					}
				});

				// The bordered background and the 15 px right margin apply only under these
				// CommonInfo flags.
				if (CommonInfo.showVolumeLine) {
					if (CommonInfo.timeout != 100003 || CommonInfo.useProxy) {
						syncButton.setBackgroundDrawable(context.getResources().getDrawable(DrawableId.btn_sync_border));
						LinearLayout.MarginLayoutParams layoutParams = (LinearLayout.MarginLayoutParams) syncButton.getLayoutParams();
						layoutParams.setMargins(0, 0, 15, 0);
					}
				}
			}

			final LinearLayout buttonLayout =(LinearLayout)dialogView. findViewById(IdRes.drateto_dialog_layout_button);
			ImageView contextDivider = (ImageView)dialogView. findViewById(IdRes.drateto_dialog_context_divider);
			ImageView buttonDivider = (ImageView)dialogView. findViewById(IdRes.dialog_button_divider);

			// Only one body is used: a message wins over a custom view, and a custom view wins
			// over items.
			if (message != null)
			{
				TextView text = (TextView)dialogView. findViewById(IdRes.drateto_dialog_context_message);
				text.setVisibility(View.VISIBLE);
				text.setGravity(messageGravity);
				text.setText(message);
			}
			else if (customView != null)
			{
				dialogView.findViewById(IdRes.drateto_dialog_context_message).setVisibility(View.GONE);
				((LinearLayout)dialogView. findViewById(IdRes.drateto_dialog_context)).addView(customView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			}
			else if (items != null) {
				// The grouped children are used only when the map has at least one entry.
				// Otherwise every group has no children.
				if (groupedItems != null && groupedItems.size() > 0) {
					adapter = new GroupedListAdapter(context, items, listMode, groupedItems);
				} else {
					adapter = new GroupedListAdapter(context, items, listMode);
				}

				ExpandableListView list = new ExpandableListView(context);

				// Applies the check or the selection before the adapter is set.
				if (listMode == ListView.CHOICE_MODE_SINGLE) {
					list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					list.setItemChecked(selectedIndex, true);
				} else {
					list.setSelection(selectedIndex);
				}
				ColorDrawable dw = new ColorDrawable(context.getResources().getColor(ColorResources.DIALOG_DIVIDER_COLOR));

				// The divider drawable is set only for two or more items, while the height of 1 is
				// set in every case. The list is later added at 80% of the screen width.
				if(items.length>1) {
					list.setDivider(dw);
				}
				list.setDividerHeight(1);
				list.setContentDescription("ListView");
				list.setAdapter(adapter);

				// Repeats the check or the selection now that the adapter is attached.
				if (listMode == ListView.CHOICE_MODE_SINGLE) {
					list.setItemChecked(selectedIndex, true);
				} else {
					list.setSelection(selectedIndex);
				}

				// A list dialog that cannot be canceled hides its button bar and divider, and its
				// content takes the button background. A cancelable one hides only the button
				// divider.
				if(!cancelable)
				{
					contextDivider.setVisibility(View.GONE);
					buttonLayout.setVisibility(View.GONE);

					dialogView.findViewById(IdRes.drateto_dialog_context).setBackgroundResource(DrawableId.drateto_dialog_button_bg);
				}
				else
				{
					buttonDivider.setVisibility(View.GONE);
				}

				// Removes the expand arrow drawn beside each group.
				list.setGroupIndicator(null);

				list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@SuppressLint("NewApi")
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v,
												int groupPosition, long id) {

						// The listener's result goes back to ExpandableListView. True marks the
						// click as handled, so the group does not expand or collapse, while false
						// keeps the default toggle.
						if(itemSelectListener != null)
						{
							return itemSelectListener.onSelect(groupPosition);
						}
						return false;
					}
				});

				list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
						// The child listener is found by the group's item string. For example,
						// with items {"A","B"}, a click on child 2 of group 1 calls the listener
						// for "B" with 2, and the dialog is then dismissed either way.
						if(childClickListeners != null && childClickListeners.get(items[groupPosition])!= null)
							childClickListeners.get(items[groupPosition]).onSelect(childPosition);
						if (dialog != null)
							dialog.dismiss();
						return false;
					}
				});

				// 如果沒有設定Message文字，則將其隱藏不顯示
				dialogView.findViewById(IdRes.drateto_dialog_context_message).setVisibility(View.GONE);

				((LinearLayout)dialogView. findViewById(IdRes.drateto_dialog_context)).addView(list, new ViewGroup.LayoutParams(
						(int)(DisplayUtil.getScreenWidth(context) * 0.8f), ViewGroup.LayoutParams.FILL_PARENT));
			}

			// Touching outside closes the dialog only when it is cancelable.
			dialog.setCancelable(cancelable);
			if (cancelable) dialog.setCanceledOnTouchOutside(true);

			if(cancelListener!=null)
				dialog.setOnCancelListener(cancelListener);

			if(keyListener!=null)
				dialog.setOnKeyListener(keyListener);

			// The confirm button appears only when it has text. It takes a skin background, asks
			// for focus, and passes its listener to the dialog.
			if (confirmText != null)
			{
				((Button)dialogView. findViewById(IdRes.dialog_button_confirm)).setText(confirmText);
				dialogView.findViewById(IdRes.dialog_button_confirm).setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.CONFIRM_BUTTON_BG));
				dialogView.findViewById(IdRes.dialog_button_confirm).requestFocus();
				if (positiveListener != null)
					dialog.setPositiveListener(positiveListener);

			}
			else
			{
				dialogView.findViewById(IdRes.dialog_button_confirm).setVisibility(View.GONE);
			}

			// The cancel button follows the same rule: it is hidden when there is no text.
			if (cancelText != null)
			{
				((Button)dialogView. findViewById(IdRes.dialog_button_cancel)).setText(cancelText);
				dialogView.findViewById(IdRes.dialog_button_cancel).setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.CANCEL_BUTTON_BG));
				if (negativeListener != null)
					dialog.setNegativeListener(negativeListener);

			}
			else
				dialogView.findViewById(IdRes.dialog_button_cancel).setVisibility(View.GONE);

			// The center button and its divider are shown or hidden together.
			if(centerText!=null)
			{
				dialogView.findViewById(IdRes.dialog_button_center).setVisibility(View.VISIBLE);
				dialogView.findViewById(IdRes.dialog_button_divider2).setVisibility(View.VISIBLE);
				((Button)dialogView. findViewById(IdRes.dialog_button_center)).setText(centerText);


				if (centerListener != null)
					dialog.setCenterListener(centerListener);
			}
			else
			{
				dialogView.findViewById(IdRes.dialog_button_center).setVisibility(View.GONE);
				dialogView.findViewById(IdRes.dialog_button_divider2).setVisibility(View.GONE);
			}

			// Set last, once every view in dialogView has been configured.
			dialog.setContentView2(dialogView);

			return dialog;
		}

		public DialogBuilder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * The map keys must equal strings in items, because both the adapter and the child-click
		 * handler look up by item string. The map is used only when items are set.
		 */
		public DialogBuilder setGroupedItems(HashMap<String, ArrayList<String>> groupedItems, Map<String, ItemSelectListener> childClickListeners) {
			this.groupedItems = groupedItems;
			this.childClickListeners = childClickListeners;
			return this;
		}

		/**
		 * For group clicks the return value decides whether the click is consumed. For child
		 * clicks the return value is ignored.
		 */
		public interface ItemSelectListener
		{
			boolean onSelect(int i);
		}

		public DialogBuilder setItems(String[] items , ItemSelectListener itemSelectListener)
		{
			this.items = items;
			this.itemSelectListener = itemSelectListener;
			return this ;
		}

		public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener)
		{
			// The text must not be null, because it is converted with toString.
			this.cancelText = text.toString();
			this.negativeListener = listener;
			return this;
		}

		public DialogBuilder setSyncButton(boolean showSyncButton)
		{
			this.showSyncButton = showSyncButton;
			return this;
		}

		public DialogBuilder setTitle(String text)
		{
			this.title = text;
			return this;
		}

	}

	/**
	 * The builder passes the dialog style resource as the theme.
	 */
	public DratetoDialog(Context context, int theme) {
		super(context, theme);
	}

}
