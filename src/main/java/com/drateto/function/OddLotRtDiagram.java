/*
 * Draws an intraday price-and-volume diagram for a stock's odd-lot quote, which is the stock code
 * with ".OD" appended, with the board-lot series drawn as a second series; when showMode is 2 it
 * shows a compact strip instead. loadRealtimeData fetches the odd-lot quote, registers
 * pushListener and calls requestOddLotData. That reply fills ncData through uiHandler and starts a
 * five-second loop on pollHandler. Pushes, showPair and the STOCK_PUSH observer set isDataPending,
 * so the next tick asks for newer rows and then posts message 16, which fetches the board-lot
 * series into ncData2. Request ids, both series and the polling flags are shared between the
 * handlers and the network callbacks; showItem, hideLoading and onDestroyView reset them so that
 * listeners which compare ids ignore replies to earlier requests.
 */
package com.drateto.function;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.telegram.QueryBuilder;
import ui.fingerprint.FingerprintHelper;
import app.net.ResponseHandler;
import app.net.Record;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.TelegramResponse;
import app.events.StockObserver;
import app.events.SettingsStore;
import app.plugin.PluginRegistry;
import app.prefs2.EncryptedPreferences;
import app.navigation.StockAppUtils;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.NCData;
import app.prefs.PrefKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockTypes;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.StockItemHelper;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.PriceFormatUtils;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.UpDownImage;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OddLotRtDiagram extends BaseStockFragment {
	/**
	 * Key passed to the layout-debug wait in onCreateView, with "Child" appended when this
	 * fragment is a composite child.
	 */
	private static String diagramName = "OddLotRTDiagram";
	private View rootView;

	/**
	 * Panel brought to the front with a message when the item cannot be charted; its text view is
	 * found by the tag "Text" and sized to 16 dp in onCreateView.
	 */
	private RelativeLayout notSupportLayout;

	/** 動態Layout參數 */
	private int diagramWidth;

	private final int codeZero = 0;
	private final int codeOne = 1;
	private final int codeTwo = 2;
	private final int codeThree = 3;
	private final int codeFour = 4;
	private final int codeFive = 5;
	private final int codeSix = 6;
	private final int codeSeven = 7;
	private final int codeEight = 8;
	private final int codeNine = 9;
	private final int codeTen = 10;
	private final int codeEleven = 11;
	private final int codeTwelve = 12;
	private final int codeThirteen = 13;
	private final int codeFifteen = 15;
	private final int codeSixteen = 16;
	private final int codeSeventeen = 17;
	private final int codeEighteen = 18;

	/**
	 * While true, each pollHandler tick schedules the next one. It is set only after
	 * requestOddLotData gets a reply or a disconnect, and it is cleared by hideLoading and
	 * showItem.
	 */
	private boolean isPolling = false;
	/**
	 * Set by pushListener, showPair and the STOCK_PUSH observer. A tick sends only when this is
	 * true and clears it before sending, so several pushes inside one five-second window cost a
	 * single query.
	 */
	private boolean isDataPending = false;
	/**
	 * True while an odd-lot series query is in flight, so a tick cannot stack a second query
	 * before the reply or a disconnect clears it. A local send failure also clears it.
	 */
	private boolean isRequesting = false;
	private boolean isRequestingNcData2 = false;
	/**
	 * Set in onPause and cleared in onResume; while it is true, ticks send nothing, but the loop
	 * keeps rescheduling itself.
	 */
	private boolean isPaused = false;

	/**
	 * Decides whether the full layout draws the board-lot deal line. It is read from userSettings
	 * in onCreate and written back each time the board-deal button is tapped.
	 */
	private boolean isShowOddDeal = false;
	/**
	 * Same as isShowOddDeal, but for the spread line and its own button and preference key.
	 */
	private boolean isShowSpread = false;

	private EncryptedPreferences userSettings;

	private boolean isVolumeTypeOut = false;
	/**
	 * Taken from the config bundle on a fresh standalone start and kept across recreation in the
	 * saved state.
	 */
	private boolean isClickName;
	/**
	 * When true, onResume tells the parent fragment with request code 105. Every branch of
	 * onCreate replaces this initial true from the saved state or the config bundle, defaulting to
	 * false there.
	 */
	private boolean isOddLotView = true;

	/**
	 * Working copy of the quote. It is replaced by new copies in onCreate, in onCreateView for
	 * composites, in showItem and on STOCK_PUSH, and updated in place by pushes and showPair.
	 * After a replacement the text views must be given the new object again, which message 15 and
	 * showItem do.
	 */
	private STKItem stkItem;
	/**
	 * Odd-lot series. When null, the next query asks for the whole day; otherwise queries send its
	 * labels, title, endTime and last index, so only newer rows return and are merged into it.
	 */
	private NCData ncData;
	/**
	 * Board-lot series fetched by message 16 and drawn through setNCData2; it is reset with ncData
	 * whenever the item changes.
	 */
	private NCData ncData2;
	private Chart2Data chartData;
	/**
	 * Index into itemList. Message 2 writes it back to the composite data, and onDataReceived uses
	 * it to pick the current list entry.
	 */
	private int itemPosition;
	private ArrayList<STKItem> itemList;
	/**
	 * Chart view found in onCreateView. Nearly every handler message and lifecycle method pushes
	 * the item, the series and the display switches into it.
	 */
	private DiagramNC diagram;

	private RelativeLayout progressBarLayout;

	/**
	 * Id of the newest odd-lot request, with -999 meaning none. loadRealtimeData,
	 * requestOddLotData and each poll tick overwrite it, so only the latest of them matches when
	 * replies are compared against it.
	 */
	private int requestId = -999;
	/**
	 * Id of the newest board-lot request, with the same -999 convention; the message 16 listener
	 * ignores replies whose id differs.
	 */
	private int requestIdNcData2 = -999;
	private int requestIdThird = -999;
	private Listener telegramListener;

	/**
	 * Read from the config key isDrawClassical in onCreate and passed to the diagram before every
	 * setItem call.
	 */
	private boolean isDrawClassical = false;

	/**
	 * Set in showItem from the new item's market type and type, and refreshed from the diagram on
	 * a single click in composite layouts.
	 */
	private DiagramNC.PriceType priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;

	/**
	 * Layout mode. The value 2 selects the compact strip (small odd-lot texts, no title bar, no
	 * price scale, no extra lines); any other value selects the full layout. It comes from
	 * getSavedMode, the RTD_STATUS extra or a WINDOW_CHANGE notice.
	 */
	private int showMode;

	private TextView oddDealTitle;
	private DratetoTextView oddDealContent;
	private RelativeLayout boardDealBtnLayout;
	private ImageView boardDealSelectIcon;
	private TextView boardDealTitle;
	private DratetoTextView boardDealContent;
	private RelativeLayout spreadBtnLayout;
	private ImageView spreadSelectIcon;
	private TextView spreadTitle;
	private DratetoTextView spreadContent;

	private View titleView;

	LinearLayout smallOddContentLayout;
	private ImageView smallBeforeMatchIcon;
	private UpDownImage smallUpDownImage;
	private DratetoTextView smallOddDeal;
	private DratetoTextView smallUpDnPrice;
	private DratetoTextView smallRange;
	private TextView smallTime;
	/**
	 * Shown together with smallBeforeMatchIcon when bit 0x100 of oddIntraProductStatus is set. The
	 * bit is checked when the view is built, on each matching push and in showPair.
	 */
	private ImageView beforeMatchIcon;

	/**
	 * Registered in onCreateView only for composites with deviceType 2. WINDOW_CHANGE forwards the
	 * before and after states to message 1, STOCK_PUSH replaces stkItem with a copy of the shared
	 * composite item, and WINDOW_TOUCH hands the touch extras to message 8.
	 */
	private StockObserver windowObserver = new StockObserver() {
		@Override
		public void onObserved(EnumSet.ObserverType type, Bundle data, Bundle extra) {
			if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
				Message message = new Message();
				message.what = 1;
				message.arg1 = data.getInt("BEFORE_STATUS");
				message.arg2 = data.getInt("AFTER_STATUS");
				// The field is written before the message is queued because case 1 reads showMode,
				// not arg2.
				showMode = message.arg2;
				uiHandler.sendMessage(message);
			} else if (type == EnumSet.ObserverType.STOCK_PUSH) {
				stkItem = new STKItem();
				StockItemHelper.copyItem(stkItem,
						(STKItem) SettingsStore.extras.getParcelable(PrefKeys.COMPOSITE_ITEM_DATA));
				// No query is sent here; the next tick sees the pending flag and asks for rows
				// after the last one held.
				isDataPending = true;
			} else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
				Message message = new Message();
				message.what = 8;
				message.setData(extra);
				uiHandler.sendMessage(message);
			}
		}
	};

	/** 每5秒檢查是否需要更新零股分時資料 */
	private Handler pollHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (getView() == null) {
				return true;
			}
			// All four checks must pass. Example: a push at second 2 sets isDataPending, the tick
			// at second 5 clears it, sets isRequesting and sends, and the tick at second 10 sends
			// nothing if that reply has not arrived or no new push came.
			if (isPolling && !isRequesting && isDataPending && !isPaused) {
				isRequesting = true;
				isDataPending = false;
				String content;
				// With no series yet, a full-day query is built. With rows held, the concatenated
				// labels, title, endTime and last index make the query incremental. A series with
				// no labels or indexes is discarded and the full query is used instead.
				if (ncData == null) {
					content = QueryBuilder.getInstance().buildNcexQuery(true,
							stkItem.code + ".OD", stkItem.marketType, "", "", "", "");
				} else if (ncData.labels.size() > 0 && ncData.indexes.size() > 0) {
					StringBuilder builder = new StringBuilder();
					for (int i = 0; i < ncData.labels.size(); i++) {
						builder.append(ncData.labels.get(i));
					}
					content = QueryBuilder.getInstance().buildNcexQuery(true,
							stkItem.code + ".OD", stkItem.marketType,
							String.valueOf(builder), ncData.title,
							String.valueOf(ncData.endTime),
							String.valueOf(ncData.indexes.get(ncData.indexes.size() - 1)));
				} else {
					ncData = null;
					content = QueryBuilder.getInstance().buildNcexQuery(true,
							stkItem.code + ".OD", stkItem.marketType, "", "", "", "");
				}
				// If the builder returns an empty query, nothing is sent and isRequesting is
				// released at once.
				if (!content.equals("")) {
					PublishTelegram publishTelegram = PublishTelegram.getInstance();
					requestId = publishTelegram.sendStockQuery(
							publishTelegram.getExchangeServiceType(stkItem.code + ".OD", true),
							content, new Listener() {
								@Override
								public void onMessage(TelegramResponse response) {
									// Every reply releases the in-flight flag, even one that is
									// later ignored, so the following tick can send again.
									isRequesting = false;
									if (response.errorCode == 0 && response.resultCode == 0) {
										// A mismatched id belongs to a request that a later one
										// replaced, or to an item that showItem or hideLoading
										// discarded, so its data must not touch the current
										// series.
										if (response.requestId != requestId) {
											return;
										}
										byte[] data = AppConfigHelper.copyAll(response.rawData);
										try {
											// Only the first parsed series is used. A parse
											// failure is swallowed, and another attempt happens
											// only on a tick after new data becomes pending.
											NCData result = ParserTelegram.parseNcData(stkItem, data).get(0);
											if (result.indexes != null) {
												Message message = new Message();
												// An empty result goes to message 3 and replaces
												// ncData. Rows are merged by message 4 when a series
												// is already held; otherwise they become the series
												// through message 3.
												if (result.indexes.size() == 0) {
													message.what = 3;
												} else {
													message.what = ncData != null ? 4 : 3;
												}
												message.obj = result;
												uiHandler.sendMessage(message);
											}
										} catch (Exception e) {
										}
									}
								}

								@Override
								public void onDisconnect() {
									isRequesting = false;
								}
							});
					// A negative id means the send failed locally. The spinner and isRequesting
					// are cleared here because no callback will arrive to do it.
					if (requestId < 0) {
						isRequesting = false;
						handleResultCode(requestId);
						if (isComposite) {
							uiHandler.sendEmptyMessage(6);
						} else {
							functionHost.dismissProgressDialog();
						}
					}
				} else {
					isRequesting = false;
				}
				// Sent on every tick that passed the checks, so the board-lot series is queried on
				// the same five-second rhythm as the odd-lot one.
				uiHandler.sendEmptyMessage(16);
			}
			// The loop reschedules itself whenever isPolling is true, even if this tick sent
			// nothing. Clearing isPolling together with removeCallbacksAndMessages stops it, and a
			// tick that runs after the view is destroyed ends it.
			if (isPolling) {
				pollHandler.sendEmptyMessageDelayed(0, 5000L);
			}
			return true;
		}
	});

	/**
	 * Applies view changes on the looper of the thread that created the fragment; network
	 * callbacks reach the views only by posting what codes here. The 3/4 and 17/18 pairs replace
	 * or merge the odd-lot and board-lot series, 5 and 6 show and hide the progress bar, and 16
	 * starts the board-lot query.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					titleView.setVisibility(showMode == 2 ? View.GONE : View.VISIBLE);
					smallOddContentLayout.setVisibility(showMode == 2 ? View.VISIBLE : View.GONE);
					if (showMode == 2) {
						// Entering compact mode drops the drawn series and calls showLoading,
						// which reloads from the quote when stkItem.open is set.
						diagram.setNCData(null);
						showLoading();
						diagram.setShowPrice(false);
					} else {
						diagram.setShowPrice(true);
					}
					diagram.setOddViewType(showMode == 2 ? DiagramNC.OddViewType.ODD_SMALL
							: DiagramNC.OddViewType.ODD_FULL);
					diagram.setIsShowOddViewMainDeal(showMode != 2 && isShowOddDeal);
					diagram.setShowSpread(showMode != 2 && isShowSpread);
					diagram.invalidate();
					// Message 15 then gives stkItem to the text views and updates the up/down
					// image for the new mode.
					uiHandler.sendEmptyMessage(15);
					return true;
				case 2:
					// Saves itemPosition into the composite data, reloads when landscape was
					// requested, and clears both series so that showLoading starts from full-day
					// queries.
					StockAppUtils.getCompositeData(compositeKey).putInt(PrefKeys.COMPOSITE_ITEM_POSITION, itemPosition);
					resetOrientation();
					ncData = null;
					ncData2 = null;
					functionHost.setVisible(CommonInfo.isLevel2Stock(stkItem));
					diagram.setIsDrawClassical(isDrawClassical);
					diagram.setItem(stkItem);
					diagram.setNCData(null);
					diagram.invalidate();
					showLoading();
					return true;
				case 3:
					ncData = (NCData) msg.obj;
					diagram.setIsDrawClassical(isDrawClassical);
					diagram.setItem(stkItem);
					// The volume factor and unit suffix are derived from the market type and the
					// series' maxVolumeText, and they are set before the invalidate below.
					diagram.setVolumeUnit(PriceFormatUtils.getUnitFactor(stkItem.marketType, ncData.maxVolumeText));
					diagram.setVolumeUnitText(PriceFormatUtils.getUnitSuffix(activity, stkItem.marketType,
							ncData.maxVolumeText));
					diagram.setNCData(ncData);
					diagram.invalidate();
					functionHost.dismissProgressDialog();
					return true;
				case 4:
					// A merge needs a held series; a merge result that arrives after showItem or
					// hideLoading has cleared ncData is dropped.
					if (ncData != null && msg.obj != null) {
						ncData.merge((NCData) msg.obj);
						diagram.setNCData(ncData);
					}
					return true;
				case 5:
					// The new stock detail layout never shows this bar, although message 6 still
					// hides it.
					if (!isNewStockDetail) {
						progressBarLayout.setVisibility(View.VISIBLE);
					}
					return true;
				case 6:
					progressBarLayout.setVisibility(View.INVISIBLE);
					return true;
				case 8:
					// Applies only when the config's page value differs from the frame size. The
					// root hides while a touch is down and comes back on any other touch state.
					if (configBundle.getInt("PAGE ") != StockAppUtils.getFrameSize(configBundle)) {
						if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
							rootView.setVisibility(View.GONE);
						} else {
							rootView.setVisibility(View.VISIBLE);
						}
					}
					return true;
				case 9:
					diagram.setNCData(null);
					diagram.invalidate();
					return true;
				case 10:
					// Runs 300 ms after back is pressed in landscape: the root is hidden first,
					// then the activity is asked for portrait.
					rootView.setVisibility(View.INVISIBLE);
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					return true;
				case 11:
					if (diagram != null) {
						diagram.invalidate();
					}
					return true;
				case 13:
					diagram.setNCData(null);
					showLoading();
					diagram.invalidate();
					return true;
				case 15:
					// Each text view is null-checked, so this message does nothing harmful before
					// onCreateView has assigned them.
					if (oddDealContent != null) {
						oddDealContent.setSTKItem(stkItem);
						oddDealContent.invalidate();
					}
					if (boardDealContent != null) {
						boardDealContent.setSTKItem(stkItem);
						boardDealContent.invalidate();
					}
					if (spreadContent != null) {
						spreadContent.setSTKItem(stkItem);
						spreadContent.invalidate();
					}
					if (smallOddDeal != null) {
						smallOddDeal.setSTKItem(stkItem);
						smallOddDeal.invalidate();
					}
					if (smallUpDnPrice != null) {
						smallUpDnPrice.setSTKItem(stkItem);
						smallUpDnPrice.invalidate();
					}
					if (smallRange != null) {
						smallRange.setSTKItem(stkItem);
						smallRange.invalidate();
					}
					updateUpDownImage();
					if (showMode == 2) {
						try {
							// Joins the three odd-lot time fields with colons and uses "--" for a
							// null part; for example "13", "25" and null give 13:25:--.
							smallTime.setText(String.format("%s:%s:%s",
									stkItem.oddIntraHour == null ? "--" : stkItem.oddIntraHour,
									stkItem.oddIntraMinute == null ? "--" : stkItem.oddIntraMinute,
									stkItem.oddIntraSecond == null ? "--" : stkItem.oddIntraSecond));
						} catch (Exception e) {
							smallTime.setText("--:--:--");
						}
					}
					return true;
				case 16: {
					// 查詢整股分時資料
					isRequestingNcData2 = true;
					String content;
					// The board-lot query uses the plain code, not the ".OD" code. With rows held,
					// it asks from the last index plus one, so a last index of 271 asks from 272;
					// otherwise it asks for the whole day.
					if (ncData2 != null && !ncData2.indexes.isEmpty()) {
						StringBuilder builder = new StringBuilder();
						for (int i = 0; i < ncData2.labels.size(); i++) {
							builder.append(ncData2.labels.get(i));
						}
						content = QueryBuilder.getInstance().buildNcexQuery(true,
								stkItem.code, stkItem.marketType,
								String.valueOf(builder), ncData2.title,
								String.valueOf(ncData2.endTime),
								String.valueOf(ncData2.indexes.get(ncData2.indexes.size() - 1).intValue() + 1));
					} else {
						content = QueryBuilder.getInstance().buildNcexQuery(true,
								stkItem.code, stkItem.marketType, "", "", "", "");
					}
					PublishTelegram publishTelegram = PublishTelegram.getInstance();
					requestIdNcData2 = publishTelegram.sendStockQuery(
							publishTelegram.getExchangeServiceType(stkItem.code, true),
							content, new Listener() {
								@Override
								public void onMessage(TelegramResponse response) {
									isRequestingNcData2 = false;
									// The id is checked before the error code, so a failed reply
									// to a replaced request shows no toast.
									if (response.requestId != requestIdNcData2) {
										return;
									}
									if (response.errorCode == 0 && response.resultCode == 0) {
										byte[] data = AppConfigHelper.copyAll(response.rawData);
										try {
											NCData result = ParserTelegram.parseNcData(stkItem, data).get(0);
											// A series for a different symbol resets ncData2, so
											// the next board-lot query asks for the whole day.
											if (stkItem.code.equals(result.symbol)) {
												Message message = new Message();
												message.what = ncData2 == null ? 17 : 18;
												message.obj = result;
												uiHandler.sendMessage(message);
											} else {
												ncData2 = null;
											}
										} catch (Exception e) {
											// On a parse failure the held series is posted again
											// as a replacement, so the diagram redraws with what
											// it already has.
											if (ncData2 != null) {
												Message message = new Message();
												message.what = 17;
												message.obj = ncData2;
												uiHandler.sendMessage(message);
											}
										}
									} else {
										ToastUtil.showMessage(activity, response.message);
									}
								}

								@Override
								public void onDisconnect() {
									isRequestingNcData2 = false;
									// A disconnect shows the layout's timeout text and hides
									// whichever progress indicator this fragment uses.
									ToastUtil.showMessage(activity,
											getLayoutProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
									if (isComposite) {
										uiHandler.sendEmptyMessage(6);
									} else {
										functionHost.dismissProgressDialog();
									}
								}
							});
					// A negative id means the send failed locally and no callback will follow.
					// handleResultCode reports the failure, and the progress indicator is hidden
					// here.
					if (requestIdNcData2 < 0) {
						handleResultCode(requestIdNcData2);
						if (isComposite) {
							uiHandler.sendEmptyMessage(6);
						} else {
							functionHost.dismissProgressDialog();
						}
					}
					return true;
				}
				case 17:
					ncData2 = (NCData) msg.obj;
					diagram.setNCData2(ncData2);
					diagram.invalidate();
					return true;
				case 18:
					if (ncData2 != null && msg.obj != null) {
						ncData2.merge((NCData) msg.obj);
						diagram.setNCData2(ncData2);
					}
					return true;
				default:
					return false;
			}
		}
	});

	/**
	 * Added to NetworkManager by loadRealtimeData after a quote without error, and removed when
	 * the item cannot be charted or the view is destroyed. Notices are ignored.
	 */
	private ResponseHandler pushListener = new ResponseHandler() {
		@Override
		public void onNotice(String name, String value) {
		}

		@Override
		public void onPayload(String name, String value, byte[] data) {
			// Only the first parsed item is checked. It may match either the board-lot code or the
			// ".OD" code, and both update the same stkItem.
			STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH, data).items.get(0);
			if (item.code.equals(stkItem.code) || item.code.equals(stkItem.code + ".OD")) {
				StockItemHelper.updateItem(stkItem, item);
				// The status string is parsed as a long and masked with 0x100; for example "256"
				// shows both icons and "0" hides them.
				if (stkItem != null && stkItem.oddIntraProductStatus != null
						&& (Long.valueOf(stkItem.oddIntraProductStatus) & 0x100L) > 0L) {
					beforeMatchIcon.setVisibility(View.VISIBLE);
					smallBeforeMatchIcon.setVisibility(View.VISIBLE);
				} else {
					beforeMatchIcon.setVisibility(View.INVISIBLE);
					smallBeforeMatchIcon.setVisibility(View.INVISIBLE);
				}
				// The diagram is not redrawn here; the next tick fetches the rows this push
				// implies.
				isDataPending = true;
			}
		}
	};

	/**
	 * Reloads only when landscape is the requested orientation; otherwise it does nothing.
	 */
	private void resetOrientation() {
		if (this.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			this.loadRealtimeData();
		}
	}

	/**
	 * Runs on a diagram double-click and on request code 107. For deviceType 3 it stops polling,
	 * then sends the parent code 100 with the config Area as result code in Simple mode, or code
	 * 101 otherwise. Other devices broadcast NOTIFICATION_WINDOW_CHANGE with the FRAME name, and
	 * only when one is set.
	 */
	private void switchWindow() {
		if (CommonInfo.deviceType == 3) {
			if (this.pollHandler.hasMessages(0)) {
				this.pollHandler.removeMessages(0);
			}
			this.pollHandler.removeCallbacksAndMessages(null);
			if (this.configBundle.getBoolean("Simple")) {
				this.getParentFragment().onActivityResult(100, this.configBundle.getInt("Area"), null);
			} else {
				this.getParentFragment().onActivityResult(101, 0, null);
			}
		} else {
			String frame = this.configBundle.getString("FRAME");
			if (frame != null) {
				Bundle bundle = new Bundle();
				bundle.putString("FRAME", frame);
				SettingsStore.notifier.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle,
						null);
			}
		}
	}

	/**
	 * Forwards the diagram's move state. deviceType 3 sends the parent code 102 with Area and
	 * ScrollStatus in Simple mode, or code 2 with Scroll in Medium mode. deviceType 1 in
	 * view-pager mode broadcasts IsScroll, and any other case broadcasts it with FRAME only when
	 * FRAME is set.
	 */
	private void notifyScroll(boolean isScroll) {
		if (CommonInfo.deviceType == 3) {
			if (this.configBundle.getBoolean("Simple")) {
				Intent intent = new Intent();
				intent.putExtra("Area", this.configBundle.getInt("Area"));
				intent.putExtra("ScrollStatus", isScroll);
				this.getParentFragment().onActivityResult(102, 0, intent);
			} else if (this.configBundle.getBoolean("Medium")) {
				Intent intent = new Intent();
				intent.putExtra("Scroll", isScroll);
				this.getParentFragment().onActivityResult(2, 0, intent);
			}
		} else if (CommonInfo.deviceType == 1 && CommonInfo.isViewPagerMode) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("IsScroll", isScroll);
			SettingsStore.notifier.notifyObservers(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL,
					bundle, null);
		} else {
			String frame = this.configBundle.getString("FRAME");
			if (frame != null) {
				Bundle bundle = new Bundle();
				bundle.putString("FRAME", frame);
				bundle.putBoolean("IsScroll", isScroll);
				SettingsStore.notifier.notifyObservers(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL,
						bundle, null);
			}
		}
	}

	/**
	 * First step of every load. It asks for the odd-lot quote with the default stock query on the
	 * ".OD" code, merges the reply into stkItem, and, if the merged item has no error, subscribes
	 * to pushes and calls requestOddLotData. A null stkItem does nothing; an item with an error
	 * gets the unsupported panel.
	 */
	private void loadRealtimeData() {
		if (this.stkItem != null) {
			String error = this.stkItem.error;
			if (error == null) {
				notSupportLayout.setVisibility(View.INVISIBLE);
				if (this.isComposite) {
					this.uiHandler.sendEmptyMessage(5);
				} else {
					this.functionHost.showFullScreenProgress(null);
				}
				PublishTelegram publishTelegram = PublishTelegram.getInstance();
				int id = publishTelegram.sendStockQuery(
						publishTelegram.getExchangeServiceType(this.stkItem.code, true),
						QueryBuilder.getInstance().buildDefaultStockQuery(this.stkItem.code + ".OD"),
						new Listener() {
							@Override
							public void onMessage(TelegramResponse response) {
								// Progress is hidden on any reply before the result is examined,
								// so a failed reply does not leave the spinner up.
								if (isComposite) {
									uiHandler.sendEmptyMessage(6);
								} else {
									functionHost.dismissProgressDialog();
								}
								if (response.errorCode == 0 && response.resultCode == 0) {
									STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
											AppConfigHelper.copyAll(response.rawData)).items.get(0);
									StockItemHelper.updateItem(stkItem, item);
									// the host hands the odd-lot quote on to its quote grid (SimpleQuoteFragment's 均價, 單(股) ...),
									// while the strip has its host (the reply can come after its page has gone)
									if (isComposite) activity.runOnUiThread(() -> {
										if (getParentFragment() != null) ((BaseStockFragment) getParentFragment()).showPair(stkItem, item);
									});
									// The error is read again after the merge because the reply
									// can set it; only an item still without an error subscribes
									// and loads its series.
									if (stkItem.error == null) {
										if (!isComposite) {
											// Only outside a composite is the board-lot code
											// subscribed by list.
											PublishTelegram publishTelegram = PublishTelegram.getInstance();
											publishTelegram.sendStocksByList(
													publishTelegram.getExchangeServiceType(stkItem.code, false),
													stkItem.code);
										}
										// The contains check keeps a repeated load from
										// registering the same listener twice, which would apply
										// each push twice.
										if (!NetworkManager.getInstance().containsPushListener(pushListener)) {
											NetworkManager.getInstance().addPushListener(pushListener);
										}
										requestOddLotData();
									}
								} else {
									ToastUtil.showMessage(activity, response.message);
								}
							}

							@Override
							public void onDisconnect() {
								ToastUtil.showMessage(activity,
										getLayoutProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
								if (isComposite) {
									uiHandler.sendEmptyMessage(6);
								} else {
									functionHost.dismissProgressDialog();
								}
							}
						});
				// The quote request also takes requestId, so a series reply still in flight from
				// an earlier request no longer matches it.
				this.requestId = id;
				if (id < 0) {
					handleResultCode(id);
					if (this.isComposite) {
						this.uiHandler.sendEmptyMessage(6);
					} else {
						this.functionHost.dismissProgressDialog();
					}
				}
			} else {
				if (error != null) {
					((TextView) notSupportLayout.findViewWithTag("Text"))
							.setText(String.format(
									getLayoutProperties(activity).getProperty("FUNCTION_NOT_SUPPORT_1"),
									getLayoutProperties(activity).getProperty("RT_DIAGRAM")));
				} else {
					((TextView) notSupportLayout.findViewWithTag("Text"))
							.setText(String.format(
									getLayoutProperties(activity).getProperty("ERROR_ITEM") + "(%s)",
									getLayoutProperties(activity).getProperty("RT_DIAGRAM")));
				}
				notSupportLayout.bringToFront();
				notSupportLayout.setVisibility(View.VISIBLE);
				// Push updates stop for an item that cannot be charted.
				NetworkManager.getInstance().removePushListener(this.pushListener);
			}
		}
	}

	/**
	 * 請求零股分時資料，完成後啟動輪詢。
	 */
	private void requestOddLotData() {
		// Shows progress, marks a request in flight and builds the query. VIP users get
		// buildTypeUrl with the first eight characters of stkItem.date followed by 000000.
		// Everyone else gets the NCEX query on the ".OD" code, made incremental from the last
		// index plus one when rows are held.
		if (this.isComposite) {
			uiHandler.sendEmptyMessage(5);
		} else {
			this.functionHost.showFullScreenProgress(null);
		}
		this.isRequesting = true;
		String content;
		if (this.ncData != null && !this.ncData.indexes.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < this.ncData.labels.size(); i++) {
				builder.append(this.ncData.labels.get(i));
			}
			if (CommonInfo.isVip()) {
				content = QueryBuilder.getInstance().buildTypeUrl(this.stkItem.code,
						"1", "N", this.stkItem.date.substring(0, 8) + "000000", "0", true);
			} else {
				content = QueryBuilder.getInstance().buildNcexQuery(true,
						this.stkItem.code + ".OD", this.stkItem.marketType,
						String.valueOf(builder), this.ncData.title,
						String.valueOf(this.ncData.endTime),
						String.valueOf(this.ncData.indexes.get(this.ncData.indexes.size() - 1).intValue() + 1));
			}
		} else {
			content = CommonInfo.isVip()
					? QueryBuilder.getInstance().buildTypeUrl(this.stkItem.code,
							"1", "N", this.stkItem.date.substring(0, 8) + "000000", "0", true)
					: QueryBuilder.getInstance().buildNcexQuery(true,
							this.stkItem.code + ".OD", this.stkItem.marketType, "", "", "", "");
		}

		PublishTelegram publishTelegram = PublishTelegram.getInstance();
		int id = publishTelegram.sendStockQuery(
				publishTelegram.getExchangeServiceType(this.stkItem.code + ".OD", true),
				content, new Listener() {
					@Override
					public void onMessage(TelegramResponse response) {
						isRequesting = false;
						// A reply to a superseded request still hides progress and restarts the
						// five-second loop, so polling runs even when this request lost the race.
						if (response.requestId != requestId) {
							if (isComposite) {
								uiHandler.sendEmptyMessage(6);
							} else {
								functionHost.dismissProgressDialog();
							}
							pollHandler.removeCallbacksAndMessages(null);
							isPolling = true;
							pollHandler.sendEmptyMessageDelayed(0, 5000L);
							return;
						}
						if (isComposite) {
							uiHandler.sendEmptyMessage(6);
						} else {
							functionHost.dismissProgressDialog();
						}
						if (response.errorCode == 0 && response.resultCode == 0) {
							byte[] data = AppConfigHelper.copyAll(response.rawData);
							try {
								NCData result = ParserTelegram.parseNcData(stkItem, data).get(0);
								// A series for another symbol is discarded together with ncData,
								// so the next tick asks for a full day.
								if ((stkItem.code + ".OD").equals(result.symbol)) {
									Message message = new Message();
									message.what = ncData == null ? 3 : 4;
									message.obj = result;
									uiHandler.sendMessage(message);
									if (CommonInfo.deviceType == 3) {
										if (pollHandler.hasMessages(0)) {
											pollHandler.removeMessages(0);
										}
										pollHandler.removeCallbacksAndMessages(null);
									}
									// Clearing pending messages before scheduling leaves one
									// queued tick, so repeated loads do not start parallel loops.
									pollHandler.removeCallbacksAndMessages(null);
									isPolling = true;
									pollHandler.sendEmptyMessageDelayed(0, 5000L);
								} else {
									ncData = null;
									pollHandler.removeCallbacksAndMessages(null);
									isPolling = true;
									pollHandler.sendEmptyMessageDelayed(0, 5000L);
								}
							} catch (Exception e) {
								// On a parse failure the held series is posted again as a
								// replacement to redraw it, and polling still starts.
								if (ncData != null) {
									Message message = new Message();
									message.what = 3;
									message.obj = ncData;
									uiHandler.sendMessage(message);
								}
								pollHandler.removeCallbacksAndMessages(null);
								isPolling = true;
								pollHandler.sendEmptyMessageDelayed(0, 5000L);
							}
							// The first board-lot query follows the odd-lot reply, just as later
							// ones follow each poll tick.
							uiHandler.sendEmptyMessage(16);
						} else {
							// An error reply only shows its message; polling is not started on
							// this path.
							ToastUtil.showMessage(activity, response.message);
						}
					}

					@Override
					public void onDisconnect() {
						isRequesting = false;
						ToastUtil.showMessage(activity,
								getLayoutProperties(activity).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						if (isComposite) {
							uiHandler.sendEmptyMessage(6);
						} else {
							functionHost.dismissProgressDialog();
						}
						// Polling starts even after a disconnect, so ticks resume sending once
						// data becomes pending again.
						pollHandler.removeCallbacksAndMessages(null);
						isPolling = true;
						pollHandler.sendEmptyMessageDelayed(0, 5000L);
					}
				});
		this.requestId = id;
		if (id < 0) {
			// A local send failure shows the text from getErrorMessage2, hides progress and leaves
			// polling unstarted.
			ToastUtil.showMessage(activity, getErrorMessage2(id));
			if (isComposite) {
				uiHandler.sendEmptyMessage(6);
			} else {
				this.functionHost.dismissProgressDialog();
			}
		}
	}

	/**
	 * 以推播資料更新分時最後一筆。
	 *
	 * @param stkItem
	 */
	private void mergeLatestItem(STKItem stkItem) {
		// Overwrites the last point of ncData with the pushed quote when the push falls in that
		// point's minute slot. Callers must ensure ncData is not null and has at least one label.
		// stkItem.date is read as yyyyMMdd in its first eight characters, and its hour and minute
		// are the pairs just before the last two characters.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		Date stkItemDate = null;
		try {
			stkItemDate = df.parse(stkItem.date.substring(0, 4) + "-"
					+ stkItem.date.substring(4, 6) + "-"
					+ stkItem.date.substring(6, 8));
			date = df.parse(String.valueOf(this.ncData.startDate) + "-"
					+ String.valueOf(this.ncData.endDate) + "-"
					+ String.valueOf(this.ncData.startTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int[] stkItemTime = {
				Integer.parseInt(stkItem.date
						.substring(stkItem.date.length() - 6,
								stkItem.date.length() - 4)),
				Integer.parseInt(stkItem.date
						.substring(stkItem.date.length() - 4,
								stkItem.date.length() - 2))};

		int[] ncDataStartTime = {
				Integer.parseInt(this.ncData.labels.get(0).substring(0, 2)),
				Integer.parseInt(this.ncData.labels.get(0).substring(2, 4))};

		// Both times become minutes of the day. For example, a first label "0900" gives 540 and a
		// date ending "133015" gives 810, so the offset is 270 and the slot index is 271.
		int itemMinutes = stkItemTime[0] * 60 + stkItemTime[1];
		int startMinutes = ncDataStartTime[0] * 60 + ncDataStartTime[1];
		int offset;
		// A push earlier than the first label counts as the next day only if its date is not
		// before the series' date, and a failed date parse returns. Example: a start of 2100
		// (1260) and a push at 0130 (90) give 1440 - 1260 + 90 = 270.
		if (itemMinutes < startMinutes) {
			// 跨日
			if (stkItemDate == null || date == null || stkItemDate.compareTo(date) < 0) {
				return;
			}
			offset = 24 * 60 - startMinutes + itemMinutes;
		} else {
			offset = itemMinutes - startMinutes;
		}
		final int index = offset + 1;
		// An empty series returns here, before the last index is read.
		if (this.ncData.indexes.size() == 0) {
			return;
		}
		int last = this.ncData.indexes.size() - 1;
		// Only a push in the same slot as the last point changes it; a push for a newer slot only
		// triggers the redraw, and the next poll adds its row.
		if (index == this.ncData.indexes.get(this.ncData.indexes.size() - 1).intValue()) {
			if (stkItem.deal != null) {
				this.ncData.closePrices.set(last, Double.parseDouble(stkItem.deal));
				this.ncData.dates.set(last, stkItem.deal);
			}
			// Type ZZ keeps its volume. For market 06 with a positive unit, the volume is divided
			// by the unit, so a minVolume of 3000 with a unit of 1000 stores 3.0.
			if (!stkItem.type.equals("ZZ")) {
				if (stkItem.unit != null && Integer.parseInt(stkItem.unit) > 0 && stkItem.marketType.equals("06")) {
					float t = Float.parseFloat(stkItem.minVolume) / Float.parseFloat(stkItem.unit);
					this.ncData.volumes.set(last, t);
					this.ncData.times.set(last, BigDecimal.valueOf(t).toPlainString());
				} else {
					// A volume that cannot be parsed, such as null or "--", is stored as 0.
					try {
						this.ncData.volumes.set(last, Float.parseFloat(stkItem.minVolume));
						this.ncData.times.set(last, stkItem.minVolume);
					} catch (Exception e) {
						this.ncData.volumes.set(last, 0.0F);
						this.ncData.times.set(last, "0");
					}
				}
			}
			if (stkItem.hi != null) {
				this.ncData.highPrices.set(last, Double.parseDouble(stkItem.hi));
			}
			if (stkItem.low != null) {
				this.ncData.lowPrices.set(last, Double.parseDouble(stkItem.low));
			}
			if (stkItem.open != null) {
				this.ncData.openPrices.set(last, Double.parseDouble(stkItem.open));
			}
		}
		this.diagram.invalidate();
	}

	/**
	 * Acts only in compact mode and compares oddIntraDeal with yClose: higher gives UP, lower
	 * gives DOWN and equal gives BALANCE. A deal of "--" shows BALANCE, while null, empty or "0"
	 * hides the image, and any parse failure, such as a null yClose, hides it too.
	 */
	private void updateUpDownImage() {
		if (smallUpDownImage == null) {
			return;
		}

		if (this.showMode == 2) {
			try {
				if (this.stkItem.oddIntraDeal != null && !this.stkItem.oddIntraDeal.equals("")
						&& !this.stkItem.oddIntraDeal.equals("--")
						&& !this.stkItem.oddIntraDeal.equals("0")) {
					if (Float.parseFloat(this.stkItem.oddIntraDeal)
							> Float.parseFloat(this.stkItem.yClose)) {
						smallUpDownImage
								.setUpDownType(UpDownImage.UpDownType.UP);
						smallUpDownImage.setVisibility(View.VISIBLE);
					} else if (Float.parseFloat(this.stkItem.oddIntraDeal) != Float
							.parseFloat(this.stkItem.yClose)
							&& !this.stkItem.oddIntraDeal.equals("0")
							&& !this.stkItem.oddIntraDeal.equals("--")) {
						smallUpDownImage
								.setUpDownType(UpDownImage.UpDownType.DOWN);
						smallUpDownImage.setVisibility(View.VISIBLE);
					} else {
						smallUpDownImage
								.setUpDownType(UpDownImage.UpDownType.BALANCE);
						smallUpDownImage.setVisibility(View.VISIBLE);
					}
					smallUpDownImage.invalidate();
				} else {
					if (this.stkItem.oddIntraDeal != null && !this.stkItem.oddIntraDeal.equals("0")
							&& !this.stkItem.oddIntraDeal.equals("")) {
						if (!this.stkItem.oddIntraDeal.equals("--")
								&& Float.parseFloat(this.stkItem.oddIntraDeal)
								!= Float.parseFloat(this.stkItem.yClose)) {
							if (Float.parseFloat(this.stkItem.oddIntraDeal)
									> Float.parseFloat(this.stkItem.yClose)) {
								smallUpDownImage
										.setUpDownType(UpDownImage.UpDownType.UP);
								smallUpDownImage.setVisibility(View.VISIBLE);
							} else {
								smallUpDownImage
										.setUpDownType(UpDownImage.UpDownType.DOWN);
								smallUpDownImage.setVisibility(View.VISIBLE);
							}
						} else {
							smallUpDownImage
									.setUpDownType(UpDownImage.UpDownType.BALANCE);
							smallUpDownImage.setVisibility(View.VISIBLE);
						}
					} else {
						smallUpDownImage.setVisibility(View.INVISIBLE);
					}
					smallUpDownImage.invalidate();
				}
			} catch (Exception e) {
				e.printStackTrace();
				smallUpDownImage.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		this.isPaused = false;
		if (!this.isComposite && NetworkManager.getInstance().isConnected(
				PublishTelegram.getInstance().getExchangeServiceType(this.stkItem.code, true))) {
			this.loadRealtimeData();
		}
		FingerprintHelper.getInstance().setEnabled(true);
		if (this.isOddLotView) {
			this.getParentFragment().onActivityResult(105, 0, null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (this.isComposite) {
			outState.putBoolean("VolumeTypeOut", this.isVolumeTypeOut);
		} else {
			outState.putString("stkItemString", this.stkItem.getSimpleString());
			outState.putString("ItemSetString", STKItem.getSimpleListString(this.itemList));
			outState.putInt("ItemPosition", this.itemPosition);
			NCData tNCData = this.ncData;
			if (tNCData != null) {
				outState.putParcelable("NcData", tNCData);
			}
			NCData tNCData2 = this.ncData2;
			if (tNCData2 != null) {
				outState.putParcelable("NcData2", tNCData2);
			}
			Chart2Data tChart2Data = this.chartData;
			if (tChart2Data != null) {
				outState.putParcelable("ChartData", tChart2Data);
			}
		}
		outState.putBoolean("IsClickName", this.isClickName);
		outState.putBoolean("IsOddLotView", this.isOddLotView);
	}

	@Override
	public void showLoading() {
		if (this.stkItem != null && this.stkItem.error == null) {
			if (this.stkItem.open != null) {
				// the odd-lot quote ("<code>.OD") first, then its series: a host's quote carries the board lot's only
				loadRealtimeData();
			}
		} else {
			if (this.stkItem != null && this.stkItem.error != null) {
				((TextView) notSupportLayout.findViewWithTag("Text"))
						.setText(String.format(
								getLayoutProperties(activity).getProperty("ERROR_ITEM") + "(%s)",
								getLayoutProperties(activity).getProperty("RT_DIAGRAM")));
			} else {
				((TextView) notSupportLayout.findViewWithTag("Text"))
						.setText(String.format(
								getLayoutProperties(activity).getProperty("FUNCTION_NOT_SUPPORT_1"),
								getLayoutProperties(activity).getProperty("RT_DIAGRAM")));
			}
			notSupportLayout.bringToFront();
			notSupportLayout.setVisibility(View.VISIBLE);
			NetworkManager.getInstance().removePushListener(this.pushListener);
		}
	}

	@Override
	public void hideLoading() {
		this.requestId = -999;
		this.requestIdNcData2 = -999;
		this.requestIdThird = -999;
		this.telegramListener = null;
		this.diagram.setIsDrawClassical(this.isDrawClassical);
		this.diagram.setItem(this.stkItem);
		this.ncData = null;
		this.ncData2 = null;
		this.chartData = null;
		this.diagram.setNCData(null);
		isPolling = false;
		isDataPending = false;
		this.pollHandler.removeCallbacksAndMessages(null);
		this.uiHandler.removeCallbacksAndMessages(null);
		this.diagram.resetView();
	}

	@Override
	public void showPair(STKItem sTKItem, STKItem pSTKItem) {
		super.showPair(sTKItem, pSTKItem);
		StockItemHelper.updateItemWithPush(this.stkItem, pSTKItem, Boolean.TRUE);

		if (this.stkItem != null && this.stkItem.oddIntraProductStatus != null &&
				(Long.valueOf(this.stkItem.oddIntraProductStatus) & 0x100L) > 0L) {
			beforeMatchIcon.setVisibility(View.VISIBLE);
			smallBeforeMatchIcon.setVisibility(View.VISIBLE);
		} else {
			beforeMatchIcon.setVisibility(View.INVISIBLE);
			smallBeforeMatchIcon.setVisibility(View.INVISIBLE);
		}

		if (this.ncData != null) {
			this.mergeLatestItem(this.stkItem);
		}

		this.diagram.setIsDrawClassical(this.isDrawClassical);
		this.diagram.setItem(this.stkItem);
		this.uiHandler.sendEmptyMessage(11);
		this.uiHandler.sendEmptyMessage(15);
		this.isDataPending = true;
	}

	@Override
	public void showItem(STKItem tmpItem) {
		try {
			if (this.stkItem != null) {
				String code = this.stkItem.code;
				if (code == null
						|| !code.equals(tmpItem.code)
						|| (tmpItem.error == null
						&& this.stkItem.marketType == null && tmpItem.marketType != null)
						|| this.configBundle.getBoolean("IsFirst")) {
					this.configBundle.putBoolean("IsFirst", false);
					if (StockTypes.isTradable(tmpItem)) {
						if (tmpItem.marketType.equals("03")
								|| tmpItem.marketType.equals("04")
								|| StockTypes.isWarrantItem(this.activity, tmpItem.type)) {
							this.priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
						} else if (tmpItem.marketType.equals("01")
								|| tmpItem.marketType.equals("02")
								|| ((tmpItem.marketType.equals("07") || tmpItem.marketType
								.equals("08")) && !tmpItem.type.equals("ZZ"))) {
							this.priceType = DiagramNC.PriceType.PRICE_UP_DOWN;
						} else {
							this.priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
						}
					} else {
						this.priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
					}
				}
			}
		} catch (Exception e) {
			this.priceType = DiagramNC.PriceType.PRICE_HIGH_LOW;
		}
		// The new item is copied, and both series, both ids and the poll flags are cleared, so the
		// next load starts with full-day queries for this item.
		this.stkItem = new STKItem();
		StockItemHelper.copyItem(this.stkItem, tmpItem);
		this.ncData = null;
		this.requestId = -999;
		this.ncData2 = null;
		this.requestIdNcData2 = -999;
		this.chartData = null;

		if (this.diagram != null) {
			this.diagram.setIsDrawClassical(this.isDrawClassical);
			this.diagram.setItem(this.stkItem);
			this.diagram.setPriceType(DiagramNC.PriceType.PRICE_HIGH_LOW);
			this.diagram.setNCData(null);
			this.diagram.invalidate();
		}
		isPolling = false;
		isDataPending = false;
		this.pollHandler.removeCallbacksAndMessages(null);
		this.uiHandler.removeCallbacksAndMessages(null);

		if (oddDealContent != null) {
			oddDealContent.setSTKItem(this.stkItem);
			oddDealContent.invalidate();
		}
		if (boardDealContent != null) {
			boardDealContent.setSTKItem(this.stkItem);
			boardDealContent.invalidate();
		}
		if (spreadContent != null) {
			spreadContent.setSTKItem(this.stkItem);
			spreadContent.invalidate();
		}
		if (smallOddDeal != null) {
			smallOddDeal.setSTKItem(this.stkItem);
			smallOddDeal.invalidate();
		}
		if (smallUpDnPrice != null) {
			smallUpDnPrice.setSTKItem(this.stkItem);
			smallUpDnPrice.invalidate();
		}
		if (smallRange != null) {
			smallRange.setSTKItem(this.stkItem);
			smallRange.invalidate();
		}
		updateUpDownImage();
	}

	@Override
	protected void onDataReceived(Record record) {
		if (record.count == 0) {
			PublishTelegram publishTelegram = PublishTelegram.getInstance();
			STKItem item = itemList != null ? itemList.get(itemPosition) : stkItem;
			if (record.name.equals(publishTelegram.getExchangeServiceType(item.code, true))) {
				loadRealtimeData();
			}
		} else {
			uiHandler.sendEmptyMessage(6);
			functionHost.dismissProgressDialog();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (CommonInfo.deviceType == 0 && configBundle.getBoolean("NewStockDetail")
				&& activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			if (titleView != null) {
				if (this.isNewStockDetail && this.showMode != 2) {
					titleView.setVisibility(View.VISIBLE);
				} else {
					titleView.setVisibility(View.GONE);
				}
			}
			getActionBar().show();
		}
		if (this.isComposite && CommonInfo.deviceType == 3 && this.configBundle.getBoolean("Medium")) {
			Intent intent = new Intent();
			intent.putExtra("FunctionCode", this.configBundle.getString("FunctionCode"));
			this.getParentFragment().onActivityResult(1, 0, intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 107 from the parent runs the same window switch as a double-click.
		if (requestCode == 107) {
			switchWindow();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.stkItem = new STKItem();
		if (this.isComposite) {
			try {
				Bundle bundle = StockAppUtils.getCompositeData(this.compositeKey);
				StockItemHelper.copyItem(this.stkItem,
						(STKItem) bundle.getParcelable(PrefKeys.COMPOSITE_ITEM_DATA));
				this.itemPosition = bundle.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
				// The list is cloned, so this fragment holds its own ArrayList object rather than
				// the one in the shared bundle.
				this.itemList = (ArrayList<STKItem>) bundle
						.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST)
						.clone();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (savedInstanceState != null) {
				if (savedInstanceState.containsKey("NcData")) {
					this.ncData = (NCData) savedInstanceState.getParcelable("NcData");
				}
				if (savedInstanceState.containsKey("NcData2")) {
					this.ncData2 = (NCData) savedInstanceState.getParcelable("NcData2");
				}
				this.isOddLotView = savedInstanceState.getBoolean("IsOddLotView", false);
			} else {
				this.isOddLotView = this.configBundle.getBoolean("IsOddLotView", false);
			}
		} else if (savedInstanceState == null) {
			if (this.configBundle.getBoolean("IsCompositeData")) {
				Bundle bundle = StockAppUtils.getCompositeData(this.compositeKey);
				try {
					StockItemHelper.copyItem(this.stkItem,
							(STKItem) bundle.getParcelable(PrefKeys.COMPOSITE_ITEM_DATA));
					this.itemPosition = bundle.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
					this.itemList = (ArrayList<STKItem>) bundle
							.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST)
							.clone();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				StockItemHelper.copyItem(this.stkItem,
						(STKItem) this.configBundle.getParcelable("stkItem"));
				this.isClickName = this.configBundle.getBoolean("IsClickName");
			}
			this.isOddLotView = this.configBundle.getBoolean("IsOddLotView", false);
		} else {
			this.stkItem = STKItem.simpleStringToSTKItem(savedInstanceState.getString("stkItemString"));
			this.itemPosition = savedInstanceState.getInt("ItemPosition");
			this.itemList = STKItem.simpleStringToSTKItemList(savedInstanceState.getString("ItemSetString"));
			if (savedInstanceState.containsKey("NcData")) {
				this.ncData = (NCData) savedInstanceState.getParcelable("NcData");
			}
			if (savedInstanceState.containsKey("NcData2")) {
				this.ncData2 = (NCData) savedInstanceState.getParcelable("NcData2");
			}
			if (savedInstanceState.containsKey("ChartData")) {
				this.chartData = (Chart2Data) savedInstanceState.getParcelable("ChartData");
			}
			this.isOddLotView = savedInstanceState.getBoolean("IsOddLotView", false);
		}

		this.isDrawClassical = this.configBundle.getBoolean("isDrawClassical");
		this.isNewStockDetail = this.configBundle.getBoolean("NewStockDetail");

		// Both line toggles start from the stored preferences, defaulting to off.
		userSettings = new EncryptedPreferences(activity);
		userSettings.initDefault();
		isShowOddDeal = userSettings.getBoolean3(PrefKeys.SHOW_ODD_MAIN_DEAL, false);
		isShowSpread = userSettings.getBoolean3(PrefKeys.SHOW_ODD_SPREAD, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// A composite reads its item, position and list from the composite data again here, after
		// onCreate has done the same.
		if (isComposite) {
			try {
				this.stkItem = new STKItem();
				Bundle bundle = StockAppUtils.getCompositeData(this.compositeKey);
				StockItemHelper.copyItem(this.stkItem,
						(STKItem) bundle.getParcelable(PrefKeys.COMPOSITE_ITEM_DATA));
				this.itemPosition = bundle.getInt(PrefKeys.COMPOSITE_ITEM_POSITION);
				this.itemList = (ArrayList<STKItem>) bundle
						.getParcelableArrayList(PrefKeys.COMPOSITE_ITEM_LIST)
						.clone();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (!this.isComposite) {
			this.shouldRegister = true;
			super.onCreateView(inflater, container, savedInstanceState);
		}

		// Only a composite with deviceType 2 reads the saved mode and listens for window changes,
		// and it listens for touches only when it is not a composite child, which matches the
		// unregistering in onDestroyView.
		if (this.isComposite && CommonInfo.deviceType == 2) {
			this.showMode = this.getSavedMode();
			SettingsStore.notifier.register(this.windowObserver, EnumSet.ObserverType.WINDOW_CHANGE);
			if (!this.isCompositeChild) {
				SettingsStore.notifier.register(this.windowObserver, EnumSet.ObserverType.WINDOW_TOUCH);
			}
		}
		// In the new stock detail layout, the RTD_STATUS extra sets the mode used by all the
		// visibility choices below.
		if (this.isNewStockDetail) {
			this.showMode = SettingsStore.extras.getInt(PrefKeys.RTD_STATUS);
		}

		rootView = inflater.inflate(LayoutRes.fragment_odd_lot_rt_diagram, container, false);

		if (AppConfigHelper.isLayoutDebugEnabled(activity)) {
			AppConfigHelper.waitForLayout(isCompositeChild ? diagramName + "Child" : diagramName, rootView);
		}

		this.progressBarLayout = (RelativeLayout) rootView.findViewWithTag("ProgressBar");

		this.notSupportLayout = (RelativeLayout) rootView.findViewWithTag("ViewNotSupport");

		titleView = rootView.findViewById(ViewIds.view_show_mode_title);
		titleView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.dpToPx(activity, 32)));
		titleView.setVisibility(this.showMode == 2 ? View.GONE : View.VISIBLE);

		((TextView) notSupportLayout.findViewWithTag("Text")).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 16));

		smallOddContentLayout = (LinearLayout) rootView.findViewById(ViewIds.small_odd_content_layout);
		smallOddContentLayout.setVisibility(this.showMode == 2 ? View.VISIBLE : View.GONE);

		this.diagram = (DiagramNC) rootView.findViewById(ViewIds.diagram_nc);
		this.diagram.setPriceType(DiagramNC.PriceType.PRICE_HIGH_LOW);
		this.diagram.setVolumeType(DiagramNC.VolumeType.VOLUME_IN);
		this.diagram.setOddViewType(this.showMode == 2 ? DiagramNC.OddViewType.ODD_SMALL : DiagramNC.OddViewType.ODD_FULL);
		this.diagram.setIsShowOddViewMainDeal(this.showMode != 2 && this.isShowOddDeal);
		this.diagram.setShowSpread(this.showMode != 2 && this.isShowSpread);
		this.diagram.setShowMaxMin(true);
		this.diagram.setIsNormalDiagramNC(false);
		this.diagram.setIsOddView(true);
		this.diagram.setContentDescription("RTDiagramChart");
		this.diagram.setLineWidth(DisplayUtil.dpToPx(activity, 1));
		if (this.stkItem != null) {
			this.diagram.setIsDrawClassical(this.isDrawClassical);
			this.diagram.setItem(this.stkItem);
		}
		if (this.ncData != null && this.stkItem != null
				&& (this.stkItem.code + ".OD").equals(this.ncData.symbol)) {
			this.diagram.setNCData(this.ncData);
		}
		this.diagram.setTextSize(DisplayUtil.dpToPx(activity, 12));
		this.diagram.setEmptyTextSize(DisplayUtil.dpToPx(activity, 16));
		// Double-click, move and single-click handlers are attached only to composites on a
		// deviceType other than 0 or in the new stock detail layout.
		if (this.isComposite && (CommonInfo.deviceType != 0 || this.isNewStockDetail)) {
			this.diagram
					.setOnDoubleClick(new DiagramNC.DiagramUpdateListener() {
						@Override
						public void onDoubleClick() {
							switchWindow();
						}
					});
			this.diagram
					.setOnViewMove(new DiagramNC.DiagramToggleListener() {
						@Override
						public void onStateChanged(boolean state) {
							notifyScroll(state);
						}
					});
			this.diagram
					.setOnSingleClick(new DiagramNC.DiagramRefreshListener() {
						@Override
						public void onSingleClick() {
							/** 記住PriceType **/
							OddLotRtDiagram.this.priceType = OddLotRtDiagram.this.diagram
									.getPriceType();
						}
					});
		}

		if (this.showMode == 2) {
			this.diagram.setShowPrice(false);
		} else {
			this.diagram.setShowPrice(true);
		}
		if (this.isComposite && !this.isCompositeChild) {
			// A composite parent measures its width after the first layout pass, and the listener
			// removes itself so that it runs once.
			if (this.diagramWidth == 0) {
				this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								rootView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
								diagramWidth = rootView.getWidth();
								OddLotRtDiagram.this.uiHandler.sendEmptyMessage(0);
							}
						});
			}
		} else if (this.isTradingModeOn()) {
			if (this.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				// Half the screen width plus 31 dp; for example, 1080 px at density 3 gives 540 +
				// 93 = 633 px.
				this.diagramWidth = (int) DisplayUtil.getScreenWidth(this.activity) / 2
						+ DisplayUtil.dpToPx(this.activity, 31);
			} else {
				this.diagramWidth = (int) DisplayUtil.getScreenWidth(this.activity);
			}
		} else {
			this.diagramWidth = (int) DisplayUtil.getScreenWidth(this.activity) / 2
					+ DisplayUtil.dpToPx(this.activity, 31);
		}
		this.diagram.setNCData(null);

		smallBeforeMatchIcon = (ImageView) rootView.findViewById(ViewIds.small_before_match_icon);
		smallBeforeMatchIcon.getLayoutParams().width = DisplayUtil.dpToPxInt(activity, 14);
		smallBeforeMatchIcon.getLayoutParams().height = DisplayUtil.dpToPxInt(activity, 36);
		smallBeforeMatchIcon.setImageResource(DrawableRes.pretag_01);
		if (this.stkItem != null && this.stkItem.oddIntraProductStatus != null &&
				(Long.valueOf(this.stkItem.oddIntraProductStatus) & 0x100L) > 0L) {
			smallBeforeMatchIcon.setVisibility(View.VISIBLE);
		} else {
			smallBeforeMatchIcon.setVisibility(View.INVISIBLE);
		}

		smallUpDownImage = (UpDownImage) rootView.findViewById(ViewIds.small_img_updn);
		smallUpDownImage.getLayoutParams().width = DisplayUtil.dpToPxInt(activity, 14);
		smallUpDownImage.getLayoutParams().height = DisplayUtil.dpToPxInt(activity, 14);
		updateUpDownImage();

		smallOddDeal = (DratetoTextView) rootView.findViewById(ViewIds.small_odd_deal);
		smallOddDeal.setGravity(Gravity.CENTER);
		smallOddDeal.setTextSize(DisplayUtil.dpToPx(activity, 24));
		smallOddDeal.setStkItemKey("ODD_INTRA_DEAL");
		smallOddDeal.setSTKItem(this.stkItem);
		// Tapping the compact odd-lot price calls placeOrder with the odd-lot deal as the price,
		// and does nothing while that deal is null. A composite on a deviceType other than 0 also
		// tells the parent with code 200 and FUNCTION_CODE OddLot.
		smallOddDeal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (stkItem != null && stkItem.oddIntraDeal != null) {
					PluginRegistry.stockActionHandler
							.placeOrder(activity, stkItem, 17, stkItem.oddIntraDeal);
					if (isComposite && CommonInfo.deviceType != 0) {
						Bundle oddLotData = new Bundle();
						oddLotData.putString("FUNCTION_CODE", "OddLot");
						try {
							getParentFragment().onActivityResult(200, 0, new Intent().putExtras(oddLotData));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		smallUpDnPrice = (DratetoTextView) rootView.findViewById(ViewIds.small_up_dn);
		smallUpDnPrice.setTextSize(DisplayUtil.dpToPx(activity, 14));
		smallUpDnPrice.setStkItemKey("ODD_INTRA_UPDN_PRICE_LAND");
		smallUpDnPrice.setGravity(Gravity.CENTER);
		smallUpDnPrice.setSTKItem(this.stkItem);

		smallRange = (DratetoTextView) rootView.findViewById(ViewIds.small_range);
		smallRange.setTextSize(DisplayUtil.dpToPx(activity, 14));
		smallRange.setStkItemKey("ODD_INTRA_RANGE");
		smallRange.setGravity(Gravity.CENTER);
		smallRange.setSTKItem(this.stkItem);

		smallTime = (TextView) rootView.findViewById(ViewIds.small_time);
		smallTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 9));
		smallTime.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		smallTime.setTextColor(0xfffefefe);
		try {
			smallTime.setText(String.format("%s:%s:%s",
					this.stkItem.oddIntraHour == null ? "--" : this.stkItem.oddIntraHour,
					this.stkItem.oddIntraMinute == null ? "--" : this.stkItem.oddIntraMinute,
					this.stkItem.oddIntraSecond == null ? "--" : this.stkItem.oddIntraSecond));
		} catch (Exception e) {
			smallTime.setText("--:--:--");
		}

		// Used as the 10 dp pixel size of the three title texts below.
		final int leftMargin = DisplayUtil.dpToPxInt(activity, 10);

		beforeMatchIcon = (ImageView) rootView.findViewById(ViewIds.before_match_icon);
		beforeMatchIcon.getLayoutParams().width = DisplayUtil.dpToPxInt(activity, 13);
		beforeMatchIcon.setImageResource(DrawableRes.pretag_01);
		if (this.stkItem != null && this.stkItem.oddIntraProductStatus != null &&
				(Long.valueOf(this.stkItem.oddIntraProductStatus) & 0x100L) > 0L) {
			beforeMatchIcon.setVisibility(View.VISIBLE);
		} else {
			beforeMatchIcon.setVisibility(View.INVISIBLE);
		}

		oddDealTitle = (TextView) rootView.findViewById(ViewIds.odd_deal_title);
		oddDealTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftMargin);
		oddDealTitle.setTextColor(-3222570);
		oddDealTitle.setGravity(Gravity.CENTER);
		oddDealTitle.setText("零股成交價");
		Drawable drawable;
		// The odd-lot legend icon depends on whether either extra line is on; both toggle handlers
		// recompute it with the same rule.
		if (this.isShowOddDeal || this.isShowSpread) {
			drawable = getResources()
					.getDrawable(DrawableRes.bk_icon_linech_greywh);
		} else {
			drawable = getResources()
					.getDrawable(DrawableRes.bk_icon_linech_greentored);
		}
		int size = DisplayUtil.dpToPxInt(activity, 14);
		drawable.setBounds(0, 0, size, size);
		oddDealTitle.setCompoundDrawables(drawable, null, null, null);

		oddDealContent = (DratetoTextView) rootView.findViewById(ViewIds.odd_deal_content);
		oddDealContent.setGravity(Gravity.CENTER);
		oddDealContent.setTextSize(DisplayUtil.dpToPx(activity, 12));
		oddDealContent.setStkItemKey("ODD_INTRA_DEAL");
		oddDealContent.setSTKItem(this.stkItem);

		boardDealBtnLayout = (RelativeLayout) rootView.findViewById(ViewIds.board_deal_btn_layout);
		boardDealSelectIcon = (ImageView) rootView.findViewById(ViewIds.board_deal_select_icon);
		boardDealSelectIcon.getLayoutParams().width = DisplayUtil.dpToPxInt(activity, 14);
		boardDealSelectIcon.getLayoutParams().height = DisplayUtil.dpToPxInt(activity, 14);
		boardDealTitle = (TextView) rootView.findViewById(ViewIds.board_deal_title);
		boardDealTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftMargin);
		// The title colour follows the toggle and is reapplied by the click handler below.
		boardDealTitle.setTextColor(this.isShowOddDeal ? -1658544 : 2145757519);
		boardDealTitle.setGravity(Gravity.CENTER);
		boardDealTitle.setText("整股成交價");
		Drawable drawable1 = getResources()
				.getDrawable(DrawableRes.bk_icon_linech_lightorangeorange);
		drawable1.setBounds(0, 0, size, size);
		boardDealTitle.setCompoundDrawables(drawable1, null, null, null);

		boardDealContent = (DratetoTextView) rootView.findViewById(ViewIds.board_deal_content);
		boardDealContent.setGravity(Gravity.CENTER);
		boardDealContent.setTextSize(DisplayUtil.dpToPx(activity, 12));
		boardDealContent.setStkItemKey("DEAL");
		boardDealContent.setSTKItem(this.stkItem);

		boardDealBtnLayout.setBackgroundResource(this.isShowOddDeal ?
				DrawableRes.shape_frame_oddintra_big_title_select : DrawableRes.shape_frame_oddintra_big_title_n);
		boardDealSelectIcon.setImageResource(this.isShowOddDeal ?
				DrawableRes.bk_icon_round_check_20_n : DrawableRes.bk_icon_round_empty_20_n);

		// Flips the board-lot line, stores the choice, and updates the legend icon, title colour,
		// frame and check icon. The diagram line stays off in compact mode even when the setting
		// is on.
		boardDealBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isShowOddDeal = !isShowOddDeal;
				Drawable drawable;
				if (isShowOddDeal || isShowSpread) {
					drawable = getResources()
							.getDrawable(DrawableRes.bk_icon_linech_greywh);
				} else {
					drawable = getResources()
							.getDrawable(DrawableRes.bk_icon_linech_greentored);
				}
				int size = DisplayUtil.dpToPxInt(activity, 14);
				drawable.setBounds(0, 0, size, size);
				oddDealTitle.setCompoundDrawables(drawable, null, null, null);
				boardDealTitle.setTextColor(isShowOddDeal ? -1658544 : 2145757519);
				userSettings.putBoolean(PrefKeys.SHOW_ODD_MAIN_DEAL, isShowOddDeal);
				boardDealBtnLayout.setBackgroundResource(
						isShowOddDeal ?
								DrawableRes.shape_frame_oddintra_big_title_select : DrawableRes.shape_frame_oddintra_big_title_n);
				boardDealSelectIcon.setImageResource(
						isShowOddDeal ?
								DrawableRes.bk_icon_round_check_20_n : DrawableRes.bk_icon_round_empty_20_n);
				diagram.setIsShowOddViewMainDeal(showMode != 2 && isShowOddDeal);
				diagram.invalidate();
			}
		});

		spreadBtnLayout = (RelativeLayout) rootView.findViewById(ViewIds.spread_btn_layout);
		spreadSelectIcon = (ImageView) rootView.findViewById(ViewIds.spread_select_icon);
		spreadSelectIcon.getLayoutParams().width = DisplayUtil.dpToPxInt(activity, 14);
		spreadSelectIcon.getLayoutParams().height = DisplayUtil.dpToPxInt(activity, 14);
		spreadTitle = (TextView) rootView.findViewById(ViewIds.spread_title);
		spreadTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftMargin);
		spreadTitle.setTextColor(this.isShowSpread ? -3222570 : 2144261078);
		spreadTitle.setGravity(Gravity.CENTER);
		spreadTitle.setText("價  差");
		Drawable drawable2 = getResources()
				.getDrawable(DrawableRes.bk_icon_linech_amounts);
		drawable2.setBounds(0, 0, size, size);
		spreadTitle.setCompoundDrawables(drawable2, null, null, null);

		spreadContent = (DratetoTextView) rootView.findViewById(ViewIds.spread_content);
		spreadContent.setGravity(Gravity.CENTER);
		spreadContent.setTextSize(DisplayUtil.dpToPx(activity, 12));
		spreadContent.setStkItemKey("ODD_INTRA_SPREAD");
		spreadContent.setSTKItem(this.stkItem);

		spreadBtnLayout.setBackgroundResource(this.isShowSpread ?
				DrawableRes.shape_frame_oddintra_big_title_select : DrawableRes.shape_frame_oddintra_big_title_n);
		spreadSelectIcon.setImageResource(this.isShowSpread ?
				DrawableRes.bk_icon_round_check_20_n : DrawableRes.bk_icon_round_empty_20_n);

		// Same flow as the board-deal toggle, but for the spread line, its preference key and its
		// own views.
		spreadBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isShowSpread = !isShowSpread;
				Drawable drawable;
				if (isShowOddDeal || isShowSpread) {
					drawable = getResources()
							.getDrawable(DrawableRes.bk_icon_linech_greywh);
				} else {
					drawable = getResources()
							.getDrawable(DrawableRes.bk_icon_linech_greentored);
				}
				int size = DisplayUtil.dpToPxInt(activity, 14);
				drawable.setBounds(0, 0, size, size);
				oddDealTitle.setCompoundDrawables(drawable, null, null, null);
				spreadTitle.setTextColor(isShowSpread ? -3222570 : 2144261078);
				userSettings.putBoolean(PrefKeys.SHOW_ODD_SPREAD, isShowSpread);
				spreadBtnLayout.setBackgroundResource(
						isShowSpread ?
								DrawableRes.shape_frame_oddintra_big_title_select : DrawableRes.shape_frame_oddintra_big_title_n);
				spreadSelectIcon.setImageResource(
						isShowSpread ?
								DrawableRes.bk_icon_round_check_20_n : DrawableRes.bk_icon_round_empty_20_n);
				diagram.setShowSpread(showMode != 2 && isShowSpread);
				diagram.invalidate();
			}
		});

		return this.rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (this.isComposite) {
			SettingsStore.notifier.unregister(this.windowObserver, EnumSet.ObserverType.WINDOW_CHANGE);
			if (!this.isCompositeChild) {
				SettingsStore.notifier.unregister(this.windowObserver, EnumSet.ObserverType.WINDOW_TOUCH);
			}
		}

		NetworkManager.getInstance().removePushListener(this.pushListener);

		this.telegramListener = null;
		if (pollHandler.hasMessages(0)) {
			pollHandler.removeMessages(0);
		}
		pollHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& this.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			this.uiHandler.sendEmptyMessageDelayed(10, 300L);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		this.isPaused = true;
		FingerprintHelper.getInstance().setEnabled(false);
	}

	@Override
	public void setUserVisibleHint(boolean state) {
		// Any visibility change, in either direction, resets the diagram view once it exists.
		super.setUserVisibleHint(state);
		if (this.diagram != null) {
			this.diagram.resetView();
		}
	}
}
