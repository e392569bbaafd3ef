/*
 * Shows price rows in one of two modes, chosen by setSourceType before the view is created.
 * Type_Index shows a flat ListView backed by ItemAdapter, and Type_Group shows an
 * ExpandableListView backed by RankAdapter with six titled groups, all kept expanded. Each adapter
 * fills the fragment's shared lists in its constructor: ItemAdapter puts one sample item in items,
 * and RankAdapter builds groupTitles and groupItems with one blank STKItem per group. Both
 * adapters inflate the same row layout and cache its child views in an ItemHolder tag, so recycled
 * rows skip the lookups.
 */
package com.drateto.function.mtkeasy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.BaseStockFragment;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;

import java.util.ArrayList;

public class PriceListFragment extends BaseStockFragment{
    private View rootView;
    private ExpandableListView expandableList;
    private ListView listView;

    private ItemAdapter itemAdapter;
    private RankAdapter groupAdapter;
    private boolean loaded=false;
    public static enum SourceType{
        Type_Index,
        Type_Group
    }

    private ArrayList<STKItem> items=new ArrayList<STKItem>();
    /**
     * groupTitles and groupItems are parallel lists: index i of each belongs to the same group,
     * and RankAdapter keeps their sizes equal.
     */
    private ArrayList<String> groupTitles=new ArrayList<String>();
    private ArrayList<ArrayList<STKItem>> groupItems = new ArrayList<ArrayList<STKItem>>();

    /**
     * Read only in onCreateView, so a change made after the view exists shows up only when the
     * view is created again.
     */
    private SourceType sourceType = SourceType.Type_Index;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutProperties supplies the group titles that RankAdapter reads in its constructor, so
        // it must be loaded before the adapter is built below.
        layoutProperties= AppConfigHelper.getMessages(this.activity);
        stringProperties=AppConfigHelper.getConfig(this.activity);
        rootView=inflater.inflate(LayoutRes.price_list_mainlayout,container,false);

        this.expandableList = (ExpandableListView) this.rootView.findViewById(ViewIds.price_expandlist);
        this.listView = (ListView) this.rootView.findViewById(ViewIds.price_listview);

        // For either enum value, exactly one of the two lists is visible; the other is GONE and
        // gets no adapter.
        switch(sourceType){
            case Type_Index:
                this.expandableList.setVisibility(View.GONE);
                this.listView.setVisibility(View.VISIBLE);
                itemAdapter=new ItemAdapter(this.requireContext());
                this.listView.setAdapter(itemAdapter);
                break;
            case Type_Group:
                this.expandableList.setVisibility(View.VISIBLE);
                this.listView.setVisibility(View.GONE);
                groupAdapter = new RankAdapter(this.requireContext());
                this.expandableList.setAdapter(groupAdapter);
                // The adapter must be set first, because getGroupCount comes from the groups that
                // its constructor just built, six here.
                for(int idx = 0;idx < groupAdapter.getGroupCount();idx++) {
                    this.expandableList.expandGroup(idx);
                }
                // groups stay expanded: clicks on a group header are consumed
                this.expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        // Returning true skips the list's default toggle, so the groups expanded
                        // above cannot be collapsed by a tap.
                        return true;
                    }
                });
                break;
        }

        return rootView;
    }

    public void setSourceType(SourceType sourceType){
        this.sourceType = sourceType;
    }


    /**
     * Holds a row's child views in the row's tag, so a recycled row reuses them without calling
     * findViewById again.
     */
    private class ItemHolder{
        TextView name,code,price,updnPrice,range;
        View priceLine,updnLine,rangeLine;
    }

    /**
     * Holds the title and image views of a group header row in that row's tag.
     */
    private class GroupHolder{
        TextView title;
        ImageView image;
    }

    /**
     * Flat adapter over the fragment's items list; a position indexes items directly and also
     * serves as the row id.
     */
    private class ItemAdapter extends BaseAdapter {

        private Context context;
        public ItemAdapter(Context context) {
            this.context=context;
            loadSample();
        }
        private void loadSample(){
            // Clearing first means that building another adapter leaves items with one sample row,
            // not two.
            items.clear();
            STKItem item=new STKItem();
            item.name="樣本";
            item.code="Sample";
            item.marketType="1";
            item.buy="100";
            item.sell="100";
            item.upDnPrice="10";
            item.range="1";
            items.add(item);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if(convertView==null) {
                holder=new ItemHolder();
                // Inflated with attachToRoot false, because the ListView adds the returned row
                // itself.
                convertView= activity.getLayoutInflater().inflate(LayoutRes.easy_selfpage_adapter_layout, parent,false);
                holder.name=(TextView)convertView.findViewById(ViewIds.easy_list_productname);
                holder.code=(TextView)convertView.findViewById(ViewIds.easy_list_productcode);
                holder.price=(TextView)convertView.findViewById(ViewIds.self_price_txt);
                holder.updnPrice=(TextView)convertView.findViewById(ViewIds.self_updn_txt);
                holder.range=(TextView)convertView.findViewById(ViewIds.self_range_txt);
                holder.priceLine=convertView.findViewById(ViewIds.easy_price_line);
                holder.updnLine=convertView.findViewById(ViewIds.easy_updn_line);
                holder.rangeLine=convertView.findViewById(ViewIds.easy_range_line);
                convertView.setTag(holder);
            }
            else {
                // A recycled row already carries the holder stored by setTag above; the cast holds
                // because every row here comes from the same layout.
                holder = (ItemHolder)convertView.getTag();
            }

            holder.name.setText(items.get(position).name);
            holder.code.setText(items.get(position).code);
            // The price column shows the buy field.
            holder.price.setText(items.get(position).buy);
            holder.updnPrice.setText(items.get(position).upDnPrice);
            holder.range.setText(items.get(position).range);

            return convertView;
        }
    }

    /**
     * Expandable adapter over groupTitles and groupItems: group index i selects both the title and
     * that group's child list.
     */
    private class RankAdapter extends BaseExpandableListAdapter{

        private Context context;

        public RankAdapter(Context context) {
            this.context=context;
            loadGroups();
        }

        private void loadGroups(){
            // Each title is looked up by key in layoutProperties and falls back to the literal
            // beside it when the key is absent.
            String[] titles={
                    layoutProperties.getProperty("PriceRankUp","漲幅排行"),
                    layoutProperties.getProperty("PriceRankDn","跌幅排行"),
                    layoutProperties.getProperty("PriceRankStong","強勢股"),
                    layoutProperties.getProperty("PriceRankWeak","弱勢股"),
                    layoutProperties.getProperty("PriceRankFiveUp","5分漲幅榜"),
                    layoutProperties.getProperty("PriceRankFiveDn","5分跌幅榜")
            };

            // Both lists are cleared together and then grown in one loop, which keeps them at the
            // same length: six, one per title.
            groupTitles.clear();
            groupItems.clear();
            for(int i = 0;i < titles.length; i++) {
                groupTitles.add(titles[i]);
                groupItems.add(new ArrayList<STKItem>());
            }
            // Gives every group one blank STKItem, so getChildrenCount returns 1 for each group
            // and each group shows a single row.
            for(int i = 0 ; i < groupItems.size();i++){
                groupItems.get(i).add(new STKItem());
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupItems.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if(convertView==null) {
                holder=new ItemHolder();
                convertView=activity.getLayoutInflater().inflate(LayoutRes.easy_selfpage_adapter_layout, parent,false);
                holder.name=(TextView)convertView.findViewById(ViewIds.easy_list_productname);
                holder.code=(TextView)convertView.findViewById(ViewIds.easy_list_productcode);
                holder.price=(TextView)convertView.findViewById(ViewIds.self_price_txt);
                holder.updnPrice=(TextView)convertView.findViewById(ViewIds.self_updn_txt);
                holder.range=(TextView)convertView.findViewById(ViewIds.self_range_txt);
                holder.priceLine=convertView.findViewById(ViewIds.easy_price_line);
                holder.updnLine=convertView.findViewById(ViewIds.easy_updn_line);
                holder.rangeLine=convertView.findViewById(ViewIds.easy_range_line);
                convertView.setTag(holder);
            }
            else {
                holder = (ItemHolder)convertView.getTag();
            }

            // Indexes groupItems by group and then by child; the list asks only for positions
            // below getGroupCount and getChildrenCount, so both stay in range.
            holder.name.setText(groupItems.get(groupPosition).get(childPosition).name);
            holder.code.setText(groupItems.get(groupPosition).get(childPosition).code);
            holder.price.setText(groupItems.get(groupPosition).get(childPosition).buy);
            holder.updnPrice.setText(groupItems.get(groupPosition).get(childPosition).upDnPrice);
            holder.range.setText(groupItems.get(groupPosition).get(childPosition).range);

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groupItems.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupTitles.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupTitles.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;

            if(convertView==null) {
                holder= new GroupHolder();
                // Group headers inflate their own layout, separate from the child rows, so their
                // holder type differs too.
                convertView = activity.getLayoutInflater().inflate(LayoutRes.price_expandable_grouplistview, parent,false);
                holder.title=(TextView)convertView.findViewById(ViewIds.expanable_grouptitle_txt);
                holder.image=(ImageView)convertView.findViewById(ViewIds.expanable_group_img);

                convertView.setTag(holder);
            }
            else {
                holder = (GroupHolder)convertView.getTag();
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // getGroupId and getChildId return plain positions, so the ids are not declared
            // stable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows accept selection and clicks.
            return true;
        }

    }
}
