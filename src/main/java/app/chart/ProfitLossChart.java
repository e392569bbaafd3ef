/*
 * Turns quarterly profit and loss items into dual-axis chart data; dataCounts picks the layout and
 * is kept in mode. Mode 0 has three left series from columns 2–4 and two right series from columns
 * 0–1. Modes 1 and 2 have two left series from columns 0–1, in millions or percent. Items are
 * placed newest-first from the right, and setSelectLineIndex reads mode to shift indices.
 */
package app.chart;

import android.content.Context;

import com.drateto.variable.object.nativeafter.NativeProfitLossItem;

import java.util.ArrayList;

public class ProfitLossChart extends DualAxisChart{

	/**
	 * The last dataCounts passed to setData3. It starts at 0, so the index shift applies before
	 * any data is set.
	 */
	private int mode;

	public ProfitLossChart(Context context) {
		super(context);
		this.context = context;
	}

	public void setData3(ArrayList<NativeProfitLossItem> items, int dataCounts){
		if(items != null){
			try {
				mode=dataCounts;
				hasData = true;
				visibleCount = items.size() > slotCount ? slotCount : items.size() ;
				showSelection = true;
				// Selection is cleared and the right axis is disabled in every mode, including
				// mode 0.
				selectedLine = -1;
				rightEnabled = false;

				// labels are filled in reverse order, every other slot gets one
				bottomLabels = new String[visibleCount];
				for (int i=0; i<visibleCount; i++) {

					// Puts labels on even slots. For example, with visibleCount 5, items 0, 2 and
					// 4 label slots 4, 2 and 0.
					if(i%2==(visibleCount-1)%2)
					{
						try {
							String tmp=items.get(i).quarter;
							// Moves the first character after the rest past index 2, so "ABCD"
							// becomes "CD-A". A quarter that is too short or null falls back to
							// the raw value.
							bottomLabels[visibleCount-1-i] = tmp.substring(2)+"-"+tmp.substring(0, 1);
						} catch (Exception e) {
							e.printStackTrace();
							bottomLabels[visibleCount-1-i] = items.get(i).quarter;
						}
					}
					else
						bottomLabels[visibleCount-1-i] = "";

				}
				if(dataCounts==0)
				{
					leftSeriesCount=3;
					rightSeriesCount = 2;
					lineLengths=new int[leftSeriesCount];
					float [][] tempData = new float[leftSeriesCount][];
					leftFlags = new boolean[leftSeriesCount][];
					for (int i=0; i<leftSeriesCount; i++) {
						tempData[i] = new float[visibleCount];
						leftFlags[i] = new boolean[visibleCount];
					}

					float [][] tempData2 = new float[rightSeriesCount][];
					rightFlags = new boolean[rightSeriesCount][];
					for (int i=0; i<rightSeriesCount; i++) {
						tempData2[i] = new float[visibleCount];
						rightFlags[i] = new boolean[visibleCount];
					}

					for (int i=0; i<visibleCount; i++) {

						String data[] = items.get(i).data;
						// Mode 0 needs exactly five columns. Any other length leaves that item's
						// slots unflagged at 0.
						if(data != null && data.length == 5){
							// columns 2..4 feed the left axis, columns 0..1 the right axis
							for (int j=0; j<leftSeriesCount; j++) {
								// Blank or "-" cells are skipped, and commas are removed before
								// parsing.
								if(data[j+2] != null && data[j+2].length() > 0 && !data[j+2].equals("-") ){
									leftFlags[j][visibleCount-1-i] = true;
									tempData[j][visibleCount-1-i]=Float.parseFloat(data[j+2].replace(",",""));
								}

							}
							for (int j=0; j<rightSeriesCount; j++) {
								if(data[j] != null && data[j].length() > 0 && !data[j].equals("-")){
									rightFlags[j][visibleCount-1-i] = true;
									tempData2[j][visibleCount-1-i]=Float.parseFloat(data[j].replace(",",""));
								}

							}
						}


					}
					setLeftData(tempData,
							new int[]{0XFFFFAF00,0XFF7A50A4,0XFFE74C3B},2, 6, 6, "百萬");
					setRightData(tempData2,
							new int[]{0XFF0C8BCF,0XFFA9C413},0, 0, 2, "");
				}
				else if(dataCounts==1)
				{
					leftSeriesCount=2;
					lineLengths=new int[leftSeriesCount];

					float [][] tempData = new float[leftSeriesCount][];
					leftFlags = new boolean[leftSeriesCount][];
					for (int i=0; i<leftSeriesCount; i++) {
						tempData[i] = new float[visibleCount];
						leftFlags[i] = new boolean[visibleCount];
					}

					for (int i=0; i<visibleCount; i++) {

						String data[] = items.get(i).data;
						// Modes 1 and 2 need at least two columns and read only the first two.
						if(data != null && data.length >= leftSeriesCount){
							for (int j=0; j<leftSeriesCount; j++) {
								if(data[j] != null && data[j].length() > 0 && !data[j].equals("-")){
									leftFlags[j][visibleCount-1-i] = true;
									tempData[j][visibleCount-1-i]=Float.parseFloat(data[j].replace(",",""));

								}

							}
						}


					}
					setLeftData(tempData,
							new int[]{0XFFFFAF00,0XFF0C8BCF},2, 5, 0, "百萬");

				}
				else if(dataCounts==2)
				{
					leftSeriesCount=2;
					lineLengths=new int[leftSeriesCount];

					float [][] tempData = new float[leftSeriesCount][];
					leftFlags = new boolean[leftSeriesCount][];
					for (int i=0; i<leftSeriesCount; i++) {
						tempData[i] = new float[visibleCount];
						leftFlags[i] = new boolean[visibleCount];
					}

					for (int i=0; i<visibleCount; i++) {

						String data[] = items.get(i).data;
						if(data != null && data.length >= leftSeriesCount){
							for (int j=0; j<leftSeriesCount; j++) {
								if(data[j] != null && data[j].length() > 0 && !data[j].equals("-")){
									leftFlags[j][visibleCount-1-i] = true;
									tempData[j][visibleCount-1-i]=Float.parseFloat(data[j].replace(",",""));

								}

							}
						}


					}
					// Mode 2 differs from mode 1 only in its "%" unit and the last numeric
					// argument (3 instead of 0). Any dataCounts above 2 sets labels only.
					setLeftData(tempData,
							new int[]{0XFFFFAF00,0XFF0C8BCF},2, 5, 3, "%");


				}


			} catch (Exception e) {
				hasData = false;
				e.printStackTrace();
			}
		}
	}
	@Override
	public void setSelectLineIndex(int index) {
		if(mode==0)
		super.setSelectLineIndex(index-2);
		else
		super.setSelectLineIndex(index);
	}
	

}
