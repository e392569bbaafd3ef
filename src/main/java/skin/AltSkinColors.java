package skin;

/**
 * The colors of the alternative (light) skin, one per skin key of ThemeColors, as SkinUtility
 * maps them: light backgrounds and dark text. Field a is the one color every skin shares.
 */
public final class AltSkinColors {
	public static final int a = 0xFFFFFFFF;
	public static final int b = 0xFFF5F5F5;
	public static final int c = 0xFFE0E0E0;
	public static final int d = 0xFF777777;
	public static final int e = 0xFF1E6FD9;
	public static final int f = 0xFFCCCCCC;
	public static final int g = 0xFFE02020;
	public static final int h = 0xFF0A9A3A;
	public static final int i = 0xFFB08800;
	/** Key m (the button backgrounds) is read as a drawable: callers pass it to setBackgroundResource. */
	public static final int j = com.drateto.function.DrawableRes.btn_alt_lgray;
	public static final int k = 0xFFFFFFFF;
	public static final int l = 0xFFF0F0F0;
	public static final int m = 0xFFD00000;
	public static final int n = 0xFF1565C0;
	public static final int o = 0xFF222222;
	public static final int p = 0xFFF5F5F5;
	public static final int q = 0xFFE0E0E0;
	public static final int r = 0xFF777777;
	public static final int s = 0xFF1E6FD9;
	public static final int t = 0xFFCCCCCC;
	public static final int u = 0xFFE02020;
	public static final int v = 0xFF0A9A3A;
	public static final int w = 0xFFB08800;
	public static final int x = 0xFFDDDDDD;
	public static final int y = 0xFFFFFFFF;
	public static final int z = 0xFFF0F0F0;
	public static final int A = 0xFFD00000;
	public static final int B = 0xFF1565C0;
	public static final int C = 0xFF222222;
	public static final int D = 0xFFF5F5F5;
	public static final int E = 0xFFE0E0E0;
	public static final int F = 0xFF777777;
	public static final int G = 0xFF1E6FD9;
	public static final int H = 0xFFCCCCCC;
	public static final int I = 0xFFE02020;
	public static final int J = 0xFF0A9A3A;
	public static final int K = 0xFFB08800;
	public static final int L = 0xFFDDDDDD;
	public static final int M = 0xFFFFFFFF;
	public static final int N = 0xFFF0F0F0;
	/** Key R (the search and speech buttons of the sector page) is read as a drawable, like key m. */
	public static final int O = com.drateto.function.DrawableRes.btn_alt_lgray;
	public static final int P = 0xFF1565C0;
	public static final int Q = 0xFF222222;
	public static final int R = 0xFFF5F5F5;
	public static final int S = 0xFF777777;
	public static final int T = 0xFF1E6FD9;
	public static final int U = 0xFFCCCCCC;
	public static final int V = 0xFFE02020;
	public static final int W = 0xFF0A9A3A;
	public static final int X = 0xFFB08800;
	public static final int Y = 0xFFDDDDDD;
	public static final int Z = 0xFFFFFFFF;
	public static final int a0 = 0xFFF0F0F0;
	public static final int b0 = 0xFFD00000;
	public static final int c0 = 0xFF1565C0;
	public static final int d0 = 0xFF222222;
	public static final int e0 = 0xFFF5F5F5;
	public static final int f0 = 0xFFE0E0E0;
	public static final int g0 = 0xFF777777;
	public static final int h0 = 0xFF1E6FD9;
	public static final int i0 = 0xFFCCCCCC;
	public static final int j0 = 0xFFE02020;
	public static final int k0 = 0xFF0A9A3A;
	public static final int l0 = 0xFFB08800;
	public static final int m0 = 0xFFDDDDDD;
	public static final int n0 = 0xFFFFFFFF;
	public static final int o0 = 0xFFF0F0F0;
	public static final int p0 = 0xFFD00000;
	public static final int q0 = 0xFF1565C0;
	public static final int r0 = 0xFF222222;
	public static final int s0 = 0xFFF5F5F5;
	public static final int t0 = 0xFFE0E0E0;
	public static final int u0 = 0xFF777777;
	public static final int v0 = 0xFF1E6FD9;
	public static final int w0 = 0xFFCCCCCC;
	public static final int x0 = 0xFFE02020;
	public static final int E0 = 0xFF0A9A3A;
	public static final int z0 = 0xFFB08800;
	public static final int A0 = 0xFFDDDDDD;
	public static final int B0 = 0xFFFFFFFF;
	public static final int C0 = 0xFFF0F0F0;
	public static final int D0 = 0xFFD00000;
	public static final int G0 = 0xFF1565C0;
	public static final int F0 = 0xFF222222;
	public static final int H0 = 0xFFF5F5F5;
	public static final int y0 = 0xFF222222;
}
