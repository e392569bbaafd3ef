/*
 * Shows a tabbed pager with one page per name in NewsChannelViewModel.groupNames; each page lists
 * that group's codes in a two-column grid, with a toggle per item and a select-all toggle, all
 * backed by the view model's subscription state. onCreateView builds a custom action bar and
 * creates the page adapter, then onViewCreated observes groupNames to rebuild the tabs and page
 * count, and observes quotes to rebind pages. Every toggle writes to the view model and rebinds
 * the whole pager, so each icon is redrawn from view model state rather than kept in the views.
 * saveSubscribes runs only when onDataReceived gets a record named "S" with count 0, and leaving
 * by the back button or back key notifies the parent fragment before popping the back stack.
 */
package com.drateto.function.news

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayoutMediator
import com.drateto.function.BaseStockFragment
import com.drateto.function.R
import com.drateto.variable.`object`.ErrorListener
import com.drateto.variable.utility.DisplayUtil
import app.dialog.DialogHelper
import app.net.Record
import app.stock.binding.FragmentNewsChannelEditBinding
import app.stock.binding.NewsChannelEditSubscribeItemBinding
import app.stock.binding.NewsChannelEditSubscribePageBinding

class NewsChannelEditSubscribe : BaseStockFragment() {
    private val viewModel: NewsChannelViewModel by viewModels()
    private lateinit var pageAdapter: PageAdapter
    private var binding: FragmentNewsChannelEditBinding? = null
    private var tabMediator: TabLayoutMediator? = null
    /**
     * Non-null accessor for binding; it throws if read before onCreateView assigns the binding or
     * after onDestroyView clears it.
     */
    private val requireBinding: FragmentNewsChannelEditBinding
        get() = binding!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.groupNames.observe(viewLifecycleOwner) {
            // The previous mediator is replaced on every groupNames emission; tab text comes from that
            // list, so a null list gives null tab text.
            tabMediator?.detach()
            tabMediator = TabLayoutMediator(requireBinding.tabLayout, requireBinding.viewPager) { tab, position ->
                tab.text = it?.get(position)
            }.also { mediator -> mediator.attach() }
            // The page count follows this array, so a new list of group names changes how many
            // pages and tabs exist.
            pageAdapter.pageTitles = it
            pageAdapter.notifyDataSetChanged()
        }
        viewModel.channelStocks.observe(viewLifecycleOwner) {
            it?.getString("gid")?.also { gid ->
            }
        }
        // A quote update rebinds every page, so item names shown through getQuote pick up the new
        // values.
        viewModel.quotes.observe(viewLifecycleOwner) {

            pageAdapter.notifyDataSetChanged()
        }
    }

    override fun onDataReceived(record: Record?) {
        // record must be non-null here; saving happens only when both the count and name checks
        // match.
        if (record!!.count == 0 && record.name == "S") {
            viewModel.saveSubscribes()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        shouldRegister = true
        super.onCreateView(inflater, parent, savedInstanceState)
        inflater.inflate(R.layout.actionbar_news_channel_edit_subscribe, parent, false).apply {
            findViewById<View>(R.id.back).also {
                it.setOnClickListener {
                    closePage()
                }
                (activity as ErrorListener).onSuccess(it)
            }
            findViewById<View>(R.id.info).also {
                it.visibility = View.VISIBLE
                it.layoutParams.width = DisplayUtil.n(activity, 25).toInt()
                it.layoutParams.height = DisplayUtil.n(activity, 25).toInt()
                it.setOnClickListener {
                    DialogHelper.create(activity).apply {
                        setTitle("訊息")
                        setMessage("1. 此內容為您的自選群組個股，您可訂閱或取消該商品之新聞。\n2. 如需新增個股請於「自選報價」功能操作")
                        setPositiveButton("關閉", null)
                    }.build().show()
                }
            }
            (findViewById<View>(R.id.title) as TextView).also {
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.n(activity, 18))
                it.gravity = Gravity.CENTER
                it.text = "編輯訂閱個股"
            }
            getActionBar().customView = this
            getActionBar().displayOptions = 16
            getActionBar().show()
        }
        // The adapter is created here because onViewCreated runs after onCreateView, and its
        // observers call pageAdapter.
        binding = FragmentNewsChannelEditBinding.inflate(inflater, parent, false)
        pageAdapter = PageAdapter()
        requireBinding.viewPager.adapter = pageAdapter
        return requireBinding.root
    }

    override fun onDestroyView() {
        // The mediator is detached and dropped before the binding is cleared, so it keeps no hold
        // on the old tab layout and pager.
        tabMediator?.detach()
        tabMediator = null
        super.onDestroyView()
        binding = null
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // The hardware back key takes the same path as the action bar back button, so the
            // parent is notified either way.
            KeyEvent.KEYCODE_BACK -> {
                closePage()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    fun closePage() {
        // The parent fragment is told through a fixed request and result code with no data, and
        // only then is this fragment popped.
        parentFragment?.onActivityResult(10002, 10002, null)
        parentFragmentManager.popBackStack()
    }

    private inner class PageAdapter : RecyclerView.Adapter<PageAdapter.PageViewHolder>() {
        var pageTitles: Array<String>? = null

        override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
            // Each page gets the view model's bundle for its position; bind needs a "data" string
            // array in that bundle or the !! throws.
            holder.bind(viewModel.selectGroup(position), position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
            val binding = NewsChannelEditSubscribePageBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return PageViewHolder(binding)
        }

        /**
         * With null titles the pager has 0 pages.
         */
        override fun getItemCount(): Int = pageTitles?.size?: 0

        private inner class PageViewHolder(private val binding: NewsChannelEditSubscribePageBinding) :
            RecyclerView.ViewHolder(binding.root) {
            init {
                binding.pageList.also {
                    // Each page holder owns its own grid adapter; bind gets it back through the
                    // cast below and swaps in that page's codes.
                    it.adapter = CustomListAdapter()
                    it.layoutManager = GridLayoutManager(binding.root.context, 2)
                }
                binding.textSelectAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.n(activity, 17))
            }

            fun bind(data: Bundle, position: Int) {
                val array: Array<String> = data.getStringArray("data")!!
                // Counts the codes for which isNotSubscribed is true; with 3 codes, 3 matches
                // select the icon and 2 matches leave it unselected.
                val subscribedCount = array.count { viewModel.isNotSubscribed(it) }
                binding.iconSelectAll.isSelected = subscribedCount == array.size
                binding.textSelectAll.text = "全選(${array.size})"
                binding.clickSelectAll.setOnClickListener {
                    binding.iconSelectAll.isSelected = !binding.iconSelectAll.isSelected
                    // Only codes whose state differs from the new select-all state are passed to
                    // setSubscribed. Selecting sets codes that return false to true, and
                    // deselecting sets codes that return true to false.
                    array.forEach {
                        if (binding.iconSelectAll.isSelected) {
                            if (!viewModel.isNotSubscribed(it)) {
                                viewModel.setSubscribed(it, true)
                            }
                        } else {
                            if (viewModel.isNotSubscribed(it)) {
                                viewModel.setSubscribed(it, false)
                            }
                        }
                    }
                    // Rebinding the whole pager recomputes the select-all icon and every item icon
                    // from the view model.
                    pageAdapter.notifyDataSetChanged()
                }

                val adapter = binding.pageList.adapter as CustomListAdapter
                adapter.items = array
                adapter.notifyDataSetChanged()
            }
        }
    }

    private inner class CustomListAdapter : RecyclerView.Adapter<CustomListAdapter.ChannelViewHolder>() {
        var items: Array<String>? = null

        override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
            val binding = NewsChannelEditSubscribeItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ChannelViewHolder(binding)
        }

        override fun getItemCount(): Int = items?.size?: 0

        private inner class ChannelViewHolder(private val binding: NewsChannelEditSubscribeItemBinding) :
            RecyclerView.ViewHolder(binding.root) {
            init {
                binding.textName.also {
                    it.setTextSize(DisplayUtil.n(activity, 17).toFloat())
                    it.setTextMargin(0)
                    it.setGravity(Gravity.LEFT)
                }
                binding.textCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.n(activity, 14))
                binding.root.layoutParams.height = DisplayUtil.n(activity, 64).toInt()
            }

            fun bind(position: Int) {
                // A null items array gives an empty code, which takes the quote branch below.
                val code = items?.get(position) ?: ""
                binding.textCode.text = code
                // Views are recycled, so each branch resets every field the other branch sets. A
                // code containing ".US" shows the raw code as its name, has no quote item and
                // hides the code line. Other codes get their name from the quote through the
                // "NAME" key and show the code line.
                if (code.contains(".US")) {
                    binding.textName.text = code
                    binding.textName.setSTKItem(null)
                    binding.textCode.visibility = View.GONE
                    binding.textName.setStkItemKey(null)
                } else {
                    val item = viewModel.getQuote(code)
                    binding.textName.text = null
                    binding.textName.setSTKItem(item)
                    binding.textCode.visibility = View.VISIBLE
                    binding.textName.setStkItemKey("NAME")
                }
                binding.textName.invalidate()

                // The icon mirrors isNotSubscribed at bind time, so the click below passes the
                // inverse of the displayed state to setSubscribed.
                binding.iconSelect.isSelected = viewModel.isNotSubscribed(code)
                binding.root.setOnClickListener {
                    viewModel.setSubscribed(code, !binding.iconSelect.isSelected)
                    // The whole pager is rebound, not just this item, so the page's select-all
                    // icon and count stay consistent with the change.
                    pageAdapter.notifyDataSetChanged()
                }
            }
        }
    }
}
