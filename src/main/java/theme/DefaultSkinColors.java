package theme;

/**
 * The colors of the default (dark) skin, one per skin key of ThemeColors, as SkinUtility maps
 * them: dark backgrounds, light text, red for a rise and green for a fall.
 */
public final class DefaultSkinColors {
	public static final int b = 0xFF111111;
	public static final int c = 0xFF2B2B2B;
	public static final int d = 0xFFA0A0A0;
	public static final int e = 0xFFFFAF00;
	public static final int f = 0xFF444444;
	public static final int g = 0xFFFF3B30;
	public static final int h = 0xFF34C759;
	public static final int i = 0xFFFFD60A;
	/** Key m (the button backgrounds) is read as a drawable: callers pass it to setBackgroundResource. */
	public static final int j = com.drateto.function.DrawableRes.btn_dgray;
	public static final int k = 0xFF1A1A1A;
	public static final int l = 0xFF222222;
	public static final int m = 0xFFFF5555;
	public static final int n = 0xFF4DA3FF;
	public static final int o = 0xFFFFFFFF;
	public static final int p = 0xFF111111;
	public static final int q = 0xFF2B2B2B;
	public static final int r = 0xFFA0A0A0;
	public static final int s = 0xFFFFAF00;
	public static final int t = 0xFF444444;
	public static final int u = 0xFFFF3B30;
	public static final int v = 0xFF34C759;
	public static final int w = 0xFFFFD60A;
	public static final int x = 0xFF3A3A3A;
	public static final int y = 0xFF1A1A1A;
	public static final int z = 0xFF222222;
	public static final int A = 0xFFFF5555;
	public static final int B = 0xFF4DA3FF;
	public static final int C = 0xFFFFFFFF;
	public static final int D = 0xFF111111;
	public static final int E = 0xFF2B2B2B;
	public static final int F = 0xFFA0A0A0;
	public static final int H = 0xFFFFAF00;
	public static final int I = 0xFF444444;
	public static final int J = 0xFFFF3B30;
	public static final int K = 0xFF34C759;
	public static final int L = 0xFFFFD60A;
	public static final int M = 0xFF3A3A3A;
	public static final int N = 0xFF1A1A1A;
	/** Key R (the search and speech buttons of the sector page) is read as a drawable, like key m. */
	public static final int O = com.drateto.function.DrawableRes.btn_dgray;
	public static final int P = 0xFFFF5555;
	public static final int Q = 0xFF4DA3FF;
	public static final int R = 0xFFFFFFFF;
	public static final int S = 0xFF111111;
	public static final int U = 0xFFA0A0A0;
	public static final int V = 0xFFFFAF00;
	public static final int W = 0xFF444444;
	public static final int X = 0xFFFF3B30;
	public static final int Y = 0xFF34C759;
	public static final int Z = 0xFFFFD60A;
	public static final int a0 = 0xFF3A3A3A;
	public static final int b0 = 0xFF1A1A1A;
	public static final int c0 = 0xFF222222;
	public static final int d0 = 0xFFFF5555;
	public static final int e0 = 0xFF4DA3FF;
	public static final int f0 = 0xFFFFFFFF;
	public static final int g0 = 0xFF111111;
	public static final int h0 = 0xFF2B2B2B;
	public static final int i0 = 0xFFA0A0A0;
	public static final int j0 = 0xFFFFAF00;
	public static final int k0 = 0xFF444444;
	public static final int l0 = 0xFFFF3B30;
	public static final int m0 = 0xFF34C759;
	public static final int n0 = 0xFFFFD60A;
	public static final int o0 = 0xFF3A3A3A;
	public static final int p0 = 0xFF1A1A1A;
	public static final int q0 = 0xFF222222;
	public static final int r0 = 0xFFFF5555;
	public static final int s0 = 0xFF4DA3FF;
	public static final int t0 = 0xFFFFFFFF;
	public static final int u0 = 0xFF111111;
	public static final int v0 = 0xFF2B2B2B;
	public static final int w0 = 0xFFA0A0A0;
	public static final int x0 = 0xFFFFAF00;
	public static final int y0 = 0xFF444444;
	public static final int z0 = 0xFFFF3B30;
	public static final int G0 = 0xFF34C759;
	public static final int B0 = 0xFFFFD60A;
	public static final int C0 = 0xFF3A3A3A;
	public static final int D0 = 0xFF1A1A1A;
	public static final int E0 = 0xFF222222;
	public static final int F0 = 0xFFFF5555;
	public static final int I0 = 0xFF4DA3FF;
	public static final int H0 = 0xFFFFFFFF;
	public static final int J0 = 0xFF111111;
	public static final int G = 0xFF2B2B2B;
	public static final int T = 0xFF2B2B2B;
	public static final int A0 = 0xFFA0A0A0;

	// Named colors of the default skin.
	public static final int titleColor = 0xFFFFFFFF;
	public static final int normalTextColor = 0xFFA0A0A0;
}
