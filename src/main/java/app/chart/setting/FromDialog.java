package app.chart.setting;

/**
 * A settings dialog that TechSettings closes once it has saved what the dialog edited.
 */
public interface FromDialog {

	public void dismiss();
}
