/*
 * Singleton holding a brand string and switches derived from it. setBrand stores the brand, then
 * updateFlags turns slsEnabled or capEnabled on.
 */
package app.trade;

public class AccountFlags {

	private static AccountFlags singleton;

	private boolean flagD;

	private boolean flagE;

	private boolean flagF;
	private boolean capEnabled;
	public boolean slsEnabled;
	private String brand;


	private AccountFlags() {

		brand = "";
		capEnabled = false;
		slsEnabled = false;
		flagD = false;
		flagE = false;
		flagF = false;

	}

	public static synchronized AccountFlags getInstance() {

		if (singleton == null) {
			singleton = new AccountFlags();
		}

		return singleton;
	}

	/**
	 * Only ever sets flags to true, so a later brand change never switches an earlier flag off.
	 * Brand must be non-null here.
	 */
	public void updateFlags() {

		if (brand.equals("SLS")) {

			slsEnabled = true;
		}

		if (brand.equals("CAP")) {

			capEnabled = true;

		}
	}

	public boolean isFlagD() {
		return flagD;
	}

	public boolean isCapEnabled() {
		return capEnabled;
	}


	public void setBrand(String brand) {
		this.brand = brand;
	}

}
