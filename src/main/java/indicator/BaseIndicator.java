/*
 * Abstract base for chart indicators that keeps the display mode given to setMode and loads the
 * shared message properties once, when the class is first initialized.
 */
package indicator;

import com.drateto.finance.chart.ChartIndicator;

import app.messages.MessageProperties;

import java.util.Properties;

public abstract class BaseIndicator implements ChartIndicator {

	protected int mode;

	/** 資源檔 */
	protected static Properties properties;
	static {
		properties = MessageProperties.getMessages();// 讀取property
	}

	@Override
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setPeriod(int period) {

	}

}
