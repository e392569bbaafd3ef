/*
 * Singleton that fills a main row and a sub row of radio buttons with options loaded from
 * TPParameters. setButtons and setSubButtons supply the buttons and size the matching checked
 * arrays. selectOptions and selectSubOptions then build an OptionList for a type number and show
 * one button per entry. It also keeps selected indexes, detail and data for callers, and reads the
 * label or tag of a group's checked button.
 */
package app.trade;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.ui.PopOptionFields;
import app.ui.PopOptionModel;

import com.drateto.securities.object.StrategyDetailInfo;
import com.drateto.securities.utility.TPParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class StrategyPanel {
	private static StrategyPanel instance;

	public static synchronized StrategyPanel getInstance() {

		if (instance == null) {
			instance = new StrategyPanel();
		}
		return instance;
	}

	private RadioButton[] rds, rdsB;

	/**
	 * One slot per button: true when bindButtons gave that button an entry, false when the button
	 * was hidden or cleared.
	 */
	private boolean[] checkedButtons, checkedSubButtons;

	private StrategyDetailInfo detail;

	private PopOptionModel data;

	public boolean active;

	private OptionList ls, lsB;

	private int selected, selectedB;

	private StrategyPanel() {
		active = false;
		selected = 0;
		selectedB = 0;
	}

	private void clearChecks(boolean sub) {
		if (sub) {
			for (int i = 0; i < checkedSubButtons.length; i++)
				checkedSubButtons[i] = false;
		} else {
			for (int i = 0; i < checkedButtons.length; i++)
				checkedButtons[i] = false;
		}
	}

	public void reset() {
		selected = 0;
		selectedB = 0;
		detail = null;
	}

	private OptionList createOptions(int index) {
		return new OptionList(index);
	}

	/**
	 * Walks the buttons, not the entries, so entries beyond the button count are never shown. Each
	 * visible button displays the entry's tag, which is the map key. Its view tag holds the
	 * entry's text, the map value, which getCheckedTag reads back.
	 */
	private void bindButtons(OptionList ls, RadioButton[] rds, boolean[] btns) {

        int count = rds.length;
        for (int i = 0; i < count; i++) {

			OptionList.OptionEntry op = ls.getEntry(i);

			if (op == null) {
				btns[i] = false;
				rds[i].setVisibility(View.GONE);
				continue;
			}

			RadioButton r = rds[i];

			r.setText(op.tag);
			r.setTag(op.text);

			btns[i] = true;

			rds[i].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * setButtons must have run first, because both rds and checkedButtons are read here.
	 */
	public void selectOptions(int i) {

		clearChecks(false);

		ls = createOptions(i);
		bindButtons(ls, rds, checkedButtons);
	}

	public void selectSubOptions(int i) {
		// Sub slots are cleared first only for type 6; bindButtons then sets every slot in either
		// case.
		if (i == 6)
			clearChecks(true);
		lsB = createOptions(i);
		bindButtons(lsB, rdsB, checkedSubButtons);
	}

	public void applyParameters(TPParameters par) {

	}

	public void setButtons(RadioButton[] rds) {
		this.rds = rds;
		checkedButtons = new boolean[rds.length];
		clearChecks(false);
	}

	public void setSubButtons(RadioButton[] rdsB) {
		this.rdsB = rdsB;
		checkedSubButtons = new boolean[rdsB.length];
		clearChecks(true);
	}

	public void setDetail(StrategyDetailInfo detail) {
		this.detail = detail;
	}

	public void resetData() {
		data = null;
		data = new PopOptionModel();
	}

	/**
	 * Returns "" unless a case matches, and firstA and secondA must be non-null. Example: flagD
	 * equals flagJ, firstA equals thirdA, secondA equals fourthA and flagI differs from flagO,
	 * which gives "3". Another example: flagD differs from flagJ, firstA differs from thirdA,
	 * secondA equals fourthA and flagI equals flagO, which gives "2".
	 */
	public String computeState(PopOptionFields f) {

		String ss = "";

		if (f.flagD == f.flagJ) {

			if (f.firstA.equals(f.thirdA)) {

				if (f.secondA.equals(f.fourthA)) {

					if (f.flagI != f.flagO) {
						ss = "3";
					}

				} else {

					if (f.flagI != f.flagO) {
						ss = "4";
					}

				}

			}
		} else {

			if (f.firstA.equals(f.thirdA)) {
				if (f.secondA.equals(f.fourthA)) {
					if (f.flagI != f.flagO) {
						ss = "5";
					}
				} else {
					if (f.flagI == f.flagO) {
						ss = "1";
					}
				}
			} else {
				if (f.secondA.equals(f.fourthA) && f.flagI == f.flagO) {
					ss = "2";
				}
			}
		}

		return ss;
	}

	public boolean isChecked(int index) {
		if (index < 0 || index >= checkedButtons.length)
			return false;
		return checkedButtons[index];
	}

	public boolean isSubChecked(int index) {
		if (index < 0 || index >= checkedButtons.length)
			return false;
		return checkedButtons[index];
	}

	public int getSelectedSubIndex() {
		return selectedB;
	}

	public int getSelectedIndex() {
		return selected;
	}

	public void setSelectedSubIndex(int index) {
		selectedB = index;
	}

	public void setSelectedIndex(int selected) {
		this.selected = selected;
	}

	public void setData(PopOptionModel data) {
		this.data = data;
	}

	public StrategyDetailInfo getDetail() {
		return detail;
	}

	public PopOptionModel getData() {
		return data;
	}

	/**
	 * Returns "" when the group is null, no checked button is found, or the checked button is not
	 * shown, such as one hidden by bindButtons.
	 */
	public String getCheckedText(RadioGroup grp) {

		if (grp == null)
			return "";

		int i = grp.getCheckedRadioButtonId();

		RadioButton selectedRB = (RadioButton) grp.findViewById(i);

		if (selectedRB == null || !selectedRB.isShown())
			return "";

		String selectedRBLabel = selectedRB.getText().toString();

		return selectedRBLabel;
	}

	/**
	 * bindButtons stores the entry's map value as the view tag, so this returns that value rather
	 * than the visible label.
	 */
	public String getCheckedTag(RadioGroup grp) {

		if (grp == null)
			return "";

		int i = grp.getCheckedRadioButtonId();

		RadioButton selectedRB = (RadioButton) grp.findViewById(i);

		if (selectedRB == null || !selectedRB.isShown())
			return "";

		String selectedRBTag = (String) selectedRB.getTag();

		return selectedRBTag;
	}

	public static class OptionList {

		int type;

		List<OptionEntry> entries;

		public OptionList(int type) {

			this.type = type;

			entries = new ArrayList<OptionEntry>();

			Map<String, String> map = loadOptions(type);

			addEntries(map);
		}

		/**
		 * Types 0 to 7 each pick a TPParameters map; any other number falls back to the map used
		 * for type 0.
		 */
		private Map<String, String> loadOptions(int type) {

			TPParameters par = TPParameters.getInstance();

			switch (type) {

				case 0:

					return par.getF1OTRADE();
				case 1:

					return par.getF2OTRADE();
				case 2:

					return par.getO1OTRADE();
				case 3:

					return par.getO2OTRADE();
				case 4:

					return par.OTRADE0;
				case 5:

					return par.OTRADE1;
				case 6:

					return par.OTRADE2;
				case 7:

					return par.OTRADE3;
				default:
					return par.getF1OTRADE();
			}

		}

		/**
		 * Entries follow the map's iteration order, which decides the button each option lands on.
		 */
		private void addEntries(Map<String, String> map) {

			Set<Entry<String, String>> entries = map.entrySet();

			for (Entry<String, String> e : entries) {

				String v = e.getValue();
				String k = e.getKey();

				OptionEntry op = new OptionEntry(v, k);

				this.entries.add(op);
			}
		}

		/**
		 * An index past the end gives null, which bindButtons treats as a signal to hide the
		 * button.
		 */
		public OptionEntry getEntry(int index) {

			if (index < entries.size()) {

				return entries.get(index);

			} else {
				return null;
			}

		}

		public static class OptionEntry {

			public OptionEntry(final String text, final String tag) {
				this.text = text;
				this.tag = tag;
				this.enabled = true;
			}

			String text;

			String tag;

			boolean enabled;
		}

	}

}
