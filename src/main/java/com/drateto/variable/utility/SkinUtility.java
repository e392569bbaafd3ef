/*
 * Maps a theme key string to a color int through a chain of String.equals tests against
 * ThemeColors constants, choosing between two color tables held as constants in DefaultSkinColors
 * and AltSkinColors. Which table is used comes from shared static state in CommonInfo: first
 * appVersion, then, only when that version is null or starts with SkinKeyPrefix.a, the value of
 * CommonInfo.getPageSize() compared with SkinModes.a and SkinModes.b. getSkinColor holds all the
 * logic and the four other public methods forward to it unchanged. Nothing is cached, so each call
 * reads CommonInfo again and walks the chain from the top, and its result follows whatever that
 * shared state holds at that moment.
 */
package com.drateto.variable.utility;

import android.graphics.Color;
import android.util.Log;

import com.drateto.variable.object.CommonInfo;
import skin.AltSkinColors;
import theme.DefaultSkinColors;
import skin.SkinKeyPrefix;
import skin.SkinModes;
import app.ui.colors.ThemeColors;

/**
 * Has only static members and no per-instance state, so callers use the class name directly; the
 * only setup a lookup depends on is whatever has filled CommonInfo's appVersion and the value
 * getPageSize() returns.
 */
public class SkinUtility {
    /**
     * Gates both log calls in getSkinColor. While false, the concatenated debug string on the
     * first log line is never built, so a lookup costs only the equals comparisons; the returned
     * color never depends on this flag.
     */
    private static boolean logEnabled = false;
    /**
     * Tag handed to android.util.Log for both the debug line at the top of getSkinColor and the
     * error line in the unknown-mode branch.
     */
    private static String TAG = "SkinUtility";

    /**
     * Returns the color for skinKey as a packed ARGB int, the same form as Color.BLACK and
     * Color.WHITE. skinKey must be non-null on every path that compares it, because skinKey.equals
     * is the first call in each chain and null throws NullPointerException; only the unknown-mode
     * branch returns without touching the key. Matching is exact and case-sensitive, so a key with
     * a stray space matches nothing and gets its branch's fallback color.
     */
    public static int getSkinColor(String skinKey) {
        if (logEnabled) {
            // Joins getPageSize(), appVersion and the key with '=' signs; string concatenation
            // turns a null appVersion into the text null instead of failing, so this line can run
            // before the version has been assigned.
            Log.d(TAG, CommonInfo.getPageSize() + "=" + CommonInfo.appVersion + "=" + "skinKey=" + skinKey);
        }
        // Read once into a local so the null test and the startsWith call see one value. A null
        // version does not take the default-only branch below; it falls through to the mode check.
        // Example: with appVersion null and getPageSize() equal to SkinModes.b, key e returns
        // AltSkinColors.b, while with a non-null version lacking the prefix the same key returns
        // DefaultSkinColors.b whatever the mode.
        String version = CommonInfo.appVersion;
        // Versions without the prefix always use the default colors, whatever the skin mode
        if (version != null && !version.startsWith(SkinKeyPrefix.a)) {
            // The first matching branch returns at once, so if two ThemeColors constants ever held
            // equal strings only the earlier branch could be reached. Key d is served from
            // AltSkinColors.a even in this default table; the other keys come from
            // DefaultSkinColors, e.g. key e returns DefaultSkinColors.b and key q returns
            // DefaultSkinColors.n.
            if (skinKey.equals(ThemeColors.d)) {
                return AltSkinColors.a;
            } else if (skinKey.equals(ThemeColors.e)) {
                return DefaultSkinColors.b;
            } else if (skinKey.equals(ThemeColors.f)) {
                return DefaultSkinColors.c;
            } else if (skinKey.equals(ThemeColors.g)) {
                return DefaultSkinColors.d;
            } else if (skinKey.equals(ThemeColors.h)) {
                return DefaultSkinColors.e;
            } else if (skinKey.equals(ThemeColors.i)) {
                return DefaultSkinColors.f;
            } else if (skinKey.equals(ThemeColors.j)) {
                return DefaultSkinColors.g;
            } else if (skinKey.equals(ThemeColors.k)) {
                return DefaultSkinColors.h;
            } else if (skinKey.equals(ThemeColors.l)) {
                return DefaultSkinColors.i;
            } else if (skinKey.equals(ThemeColors.m)) {
                return DefaultSkinColors.j;
            } else if (skinKey.equals(ThemeColors.n)) {
                return DefaultSkinColors.k;
            } else if (skinKey.equals(ThemeColors.o)) {
                return DefaultSkinColors.l;
            } else if (skinKey.equals(ThemeColors.p)) {
                return DefaultSkinColors.m;
            } else if (skinKey.equals(ThemeColors.q)) {
                return DefaultSkinColors.n;
            }
            else if (skinKey.equals(ThemeColors.r)) {
                // Key r returns DefaultSkinColors.o; the field letter for a key is not the key's
                // own letter, so a new key needs its field looked up in this chain rather than
                // guessed from its name.
                return DefaultSkinColors.o;
            }
            else if (skinKey.equals(ThemeColors.s)) {
                return DefaultSkinColors.p;
            }
            else if (skinKey.equals(ThemeColors.t)) {
                return DefaultSkinColors.q;
            }
            else if (skinKey.equals(ThemeColors.u)) {
                return DefaultSkinColors.r;
            }
            else if (skinKey.equals(ThemeColors.v)) {
                return DefaultSkinColors.s;
            }
            else if (skinKey.equals(ThemeColors.w)) {
                return DefaultSkinColors.t;
            }
            else if (skinKey.equals(ThemeColors.x)) {
                return DefaultSkinColors.u;
            }
            else if (skinKey.equals(ThemeColors.y)) {
                return DefaultSkinColors.v;
            }
            else if (skinKey.equals(ThemeColors.z)) {
                return DefaultSkinColors.w;
            }
            else if (skinKey.equals(ThemeColors.A)) {
                return DefaultSkinColors.x;
            }
            else if (skinKey.equals(ThemeColors.B)) {
                return DefaultSkinColors.y;
            }
            else if (skinKey.equals(ThemeColors.C)) {
                // The mapping crosses the case boundary here: key C returns DefaultSkinColors.z
                // and the next key, D, returns DefaultSkinColors.A.
                return DefaultSkinColors.z;
            }
            else if (skinKey.equals(ThemeColors.D)) {
                return DefaultSkinColors.A;
            }
            else if (skinKey.equals(ThemeColors.E)) {
                return DefaultSkinColors.B;
            }
            else if (skinKey.equals(ThemeColors.F)) {
                return DefaultSkinColors.C;
            }
            else if (skinKey.equals(ThemeColors.G)) {
                return DefaultSkinColors.D;
            }
            else if (skinKey.equals(ThemeColors.H)) {
                return DefaultSkinColors.E;
            }
            else if (skinKey.equals(ThemeColors.I)) {
                return DefaultSkinColors.F;
            }
            else if (skinKey.equals(ThemeColors.J)) {
                return DefaultSkinColors.G;
            }
            else if (skinKey.equals(ThemeColors.K)) {
                return DefaultSkinColors.H;
            }
            else if (skinKey.equals(ThemeColors.L)) {
                return DefaultSkinColors.I;
            }
            else if (skinKey.equals(ThemeColors.M)) {
                return DefaultSkinColors.J;
            }
            else if (skinKey.equals(ThemeColors.N)) {
                return DefaultSkinColors.K;
            }
            else if (skinKey.equals(ThemeColors.O)) {
                return DefaultSkinColors.L;
            }
            else if (skinKey.equals(ThemeColors.P)) {
                return DefaultSkinColors.M;
            }
            else if (skinKey.equals(ThemeColors.Q)) {
                return DefaultSkinColors.N;
            }
            else if (skinKey.equals(ThemeColors.R)) {
                return DefaultSkinColors.O;
            }
            else if (skinKey.equals(ThemeColors.S)) {
                return DefaultSkinColors.P;
            }
            else if (skinKey.equals(ThemeColors.T)) {
                return DefaultSkinColors.Q;
            }
            else if (skinKey.equals(ThemeColors.U)) {
                return DefaultSkinColors.R;
            }
            else if (skinKey.equals(ThemeColors.V)) {
                return DefaultSkinColors.S;
            }
            else if (skinKey.equals(ThemeColors.W)) {
                return DefaultSkinColors.T;
            }
            else if (skinKey.equals(ThemeColors.X)) {
                return DefaultSkinColors.U;
            }
            else if (skinKey.equals(ThemeColors.Y)) {
                return DefaultSkinColors.V;
            }
            else if (skinKey.equals(ThemeColors.Z)) {
                return DefaultSkinColors.W;
            }
            else if (skinKey.equals(ThemeColors.a0)) {
                // The 0-suffixed keys start here, and key a0 returns DefaultSkinColors.X, so a
                // 0-suffixed key does not return the field of the same name; key D0 further down,
                // for example, returns DefaultSkinColors.A0.
                return DefaultSkinColors.X;
            }
            else if (skinKey.equals(ThemeColors.b0)) {
                return DefaultSkinColors.Y;
            }
            else if (skinKey.equals(ThemeColors.c0)) {
                return DefaultSkinColors.Z;
            }
            else if (skinKey.equals(ThemeColors.d0)) {
                return DefaultSkinColors.a0;
            }
            else if (skinKey.equals(ThemeColors.e0)) {
                return DefaultSkinColors.b0;
            }
            else if (skinKey.equals(ThemeColors.f0)) {
                return DefaultSkinColors.c0;
            }
            else if (skinKey.equals(ThemeColors.g0)) {
                return DefaultSkinColors.d0;
            }
            else if (skinKey.equals(ThemeColors.h0)) {
                return DefaultSkinColors.e0;
            }
            else if (skinKey.equals(ThemeColors.i0)) {
                return DefaultSkinColors.f0;
            }
            else if (skinKey.equals(ThemeColors.j0)) {
                return DefaultSkinColors.g0;
            }
            else if (skinKey.equals(ThemeColors.k0)) {
                return DefaultSkinColors.h0;
            }
            else if (skinKey.equals(ThemeColors.l0)) {
                return DefaultSkinColors.i0;
            }
            else if (skinKey.equals(ThemeColors.m0)) {
                return DefaultSkinColors.j0;
            }
            else if (skinKey.equals(ThemeColors.n0)) {
                return DefaultSkinColors.k0;
            }
            else if (skinKey.equals(ThemeColors.o0)) {
                return DefaultSkinColors.l0;
            }
            else if (skinKey.equals(ThemeColors.p0)) {
                return DefaultSkinColors.m0;
            }
            else if (skinKey.equals(ThemeColors.q0)) {
                return DefaultSkinColors.n0;
            }
            else if (skinKey.equals(ThemeColors.r0)) {
                return DefaultSkinColors.o0;
            }
            else if (skinKey.equals(ThemeColors.s0)) {
                return DefaultSkinColors.p0;
            }
            else if (skinKey.equals(ThemeColors.t0)) {
                return DefaultSkinColors.q0;
            }
            else if (skinKey.equals(ThemeColors.u0)) {
                return DefaultSkinColors.r0;
            }
            else if (skinKey.equals(ThemeColors.v0)) {
                return DefaultSkinColors.s0;
            }
            else if (skinKey.equals(ThemeColors.w0)) {
                return DefaultSkinColors.t0;
            }
            else if (skinKey.equals(ThemeColors.x0)) {
                return DefaultSkinColors.u0;
            }
            else if (skinKey.equals(ThemeColors.y0)) {
                return DefaultSkinColors.v0;
            }
            else if (skinKey.equals(ThemeColors.z0)) {
                return DefaultSkinColors.w0;
            }
            else if (skinKey.equals(ThemeColors.A0)) {
                return DefaultSkinColors.x0;
            }
            else if (skinKey.equals(ThemeColors.B0)) {
                return DefaultSkinColors.y0;
            }
            else if (skinKey.equals(ThemeColors.C0)) {
                return DefaultSkinColors.z0;
            }
            else if (skinKey.equals(ThemeColors.D0)) {
                return DefaultSkinColors.A0;
            } else if (skinKey.equals(ThemeColors.J0)) {
                // J0 is tested between D0 and E0 rather than after I0. Because each key is a
                // separate equals test, this position changes only how many comparisons J0 costs,
                // not the value: it still returns DefaultSkinColors.G0, while E0 through I0 return
                // B0 through F0.
                return DefaultSkinColors.G0;
            } else if (skinKey.equals(ThemeColors.E0)) {
                return DefaultSkinColors.B0;
            } else if (skinKey.equals(ThemeColors.F0)) {
                return DefaultSkinColors.C0;
            } else if (skinKey.equals(ThemeColors.G0)) {
                return DefaultSkinColors.D0;
            } else if (skinKey.equals(ThemeColors.H0)) {
                return DefaultSkinColors.E0;
            } else if (skinKey.equals(ThemeColors.I0)) {
                return DefaultSkinColors.F0;
            } else if (skinKey.equals(ThemeColors.b)) {
                // The single-letter keys b, a and c close this table and map to the highest-named
                // default fields: b returns DefaultSkinColors.I0, a returns H0 and c returns J0.
                return DefaultSkinColors.I0;
            } else if (skinKey.equals(ThemeColors.a)) {
                return DefaultSkinColors.H0;
            } else if (skinKey.equals(ThemeColors.c)) {
                // Key c is the last test, so a lookup for it makes 88 equals calls: 23 for d
                // through z, 26 for A through Z, 26 for a0 through z0, 4 for A0 through D0, 6 for
                // J0 and E0 through I0, then b, a and c.
                return DefaultSkinColors.J0;
            }
            // Fallback for a key that matched none of the 88 tests in the non-prefixed case; the
            // caller gets opaque black instead of an exception, so a mistyped key shows up as
            // black on screen.
            return Color.BLACK;
        } else {
            // Reached when appVersion is null or starts with SkinKeyPrefix.a. getPageSize() is
            // called here and called again for the SkinModes.b test below, so the two tests
            // compare two separate reads; any value equal to neither constant ends in the error
            // branch.
            if (CommonInfo.getPageSize() == SkinModes.a) {

                // Entry for entry the same table as the non-prefixed chain above, key d to
                // AltSkinColors.a included, so in mode SkinModes.a a prefixed version and an
                // unprefixed one get identical colors; an edit to one chain needs the same edit in
                // the other to keep them in agreement.
                if (skinKey.equals(ThemeColors.d)) {
                    return AltSkinColors.a;
                } else if (skinKey.equals(ThemeColors.e)) {
                    return DefaultSkinColors.b;
                } else if (skinKey.equals(ThemeColors.f)) {
                    return DefaultSkinColors.c;
                } else if (skinKey.equals(ThemeColors.g)) {
                    return DefaultSkinColors.d;
                } else if (skinKey.equals(ThemeColors.h)) {
                    return DefaultSkinColors.e;
                } else if (skinKey.equals(ThemeColors.i)) {
                    return DefaultSkinColors.f;
                } else if (skinKey.equals(ThemeColors.j)) {
                    return DefaultSkinColors.g;
                } else if (skinKey.equals(ThemeColors.k)) {
                    return DefaultSkinColors.h;
                } else if (skinKey.equals(ThemeColors.l)) {
                    return DefaultSkinColors.i;
                } else if (skinKey.equals(ThemeColors.m)) {
                    return DefaultSkinColors.j;
                } else if (skinKey.equals(ThemeColors.n)) {
                    return DefaultSkinColors.k;
                } else if (skinKey.equals(ThemeColors.o)) {
                    return DefaultSkinColors.l;
                } else if (skinKey.equals(ThemeColors.p)) {
                    return DefaultSkinColors.m;
                } else if (skinKey.equals(ThemeColors.q)) {
                    return DefaultSkinColors.n;
                }
                else if (skinKey.equals(ThemeColors.r)) {
                    return DefaultSkinColors.o;
                }
                else if (skinKey.equals(ThemeColors.s)) {
                    return DefaultSkinColors.p;
                }
                else if (skinKey.equals(ThemeColors.t)) {
                    return DefaultSkinColors.q;
                }
                else if (skinKey.equals(ThemeColors.u)) {
                    return DefaultSkinColors.r;
                }
                else if (skinKey.equals(ThemeColors.v)) {
                    return DefaultSkinColors.s;
                }
                else if (skinKey.equals(ThemeColors.w)) {
                    return DefaultSkinColors.t;
                }
                else if (skinKey.equals(ThemeColors.x)) {
                    return DefaultSkinColors.u;
                }
                else if (skinKey.equals(ThemeColors.y)) {
                    return DefaultSkinColors.v;
                }
                else if (skinKey.equals(ThemeColors.z)) {
                    return DefaultSkinColors.w;
                }
                else if (skinKey.equals(ThemeColors.A)) {
                    return DefaultSkinColors.x;
                }
                else if (skinKey.equals(ThemeColors.B)) {
                    return DefaultSkinColors.y;
                }
                else if (skinKey.equals(ThemeColors.C)) {
                    return DefaultSkinColors.z;
                }
                else if (skinKey.equals(ThemeColors.D)) {
                    return DefaultSkinColors.A;
                }
                else if (skinKey.equals(ThemeColors.E)) {
                    return DefaultSkinColors.B;
                }
                else if (skinKey.equals(ThemeColors.F)) {
                    return DefaultSkinColors.C;
                }
                else if (skinKey.equals(ThemeColors.G)) {
                    return DefaultSkinColors.D;
                }
                else if (skinKey.equals(ThemeColors.H)) {
                    return DefaultSkinColors.E;
                }
                else if (skinKey.equals(ThemeColors.I)) {
                    return DefaultSkinColors.F;
                }
                else if (skinKey.equals(ThemeColors.J)) {
                    return DefaultSkinColors.G;
                }
                else if (skinKey.equals(ThemeColors.K)) {
                    return DefaultSkinColors.H;
                }
                else if (skinKey.equals(ThemeColors.L)) {
                    return DefaultSkinColors.I;
                }
                else if (skinKey.equals(ThemeColors.M)) {
                    return DefaultSkinColors.J;
                }
                else if (skinKey.equals(ThemeColors.N)) {
                    return DefaultSkinColors.K;
                }
                else if (skinKey.equals(ThemeColors.O)) {
                    return DefaultSkinColors.L;
                }
                else if (skinKey.equals(ThemeColors.P)) {
                    return DefaultSkinColors.M;
                }
                else if (skinKey.equals(ThemeColors.Q)) {
                    // Key Q returns DefaultSkinColors.N here exactly as in the non-prefixed chain,
                    // a quick spot-check that the two default tables still line up.
                    return DefaultSkinColors.N;
                }
                else if (skinKey.equals(ThemeColors.R)) {
                    return DefaultSkinColors.O;
                }
                else if (skinKey.equals(ThemeColors.S)) {
                    return DefaultSkinColors.P;
                }
                else if (skinKey.equals(ThemeColors.T)) {
                    return DefaultSkinColors.Q;
                }
                else if (skinKey.equals(ThemeColors.U)) {
                    return DefaultSkinColors.R;
                }
                else if (skinKey.equals(ThemeColors.V)) {
                    return DefaultSkinColors.S;
                }
                else if (skinKey.equals(ThemeColors.W)) {
                    return DefaultSkinColors.T;
                }
                else if (skinKey.equals(ThemeColors.X)) {
                    return DefaultSkinColors.U;
                }
                else if (skinKey.equals(ThemeColors.Y)) {
                    return DefaultSkinColors.V;
                }
                else if (skinKey.equals(ThemeColors.Z)) {
                    return DefaultSkinColors.W;
                }
                else if (skinKey.equals(ThemeColors.a0)) {
                    return DefaultSkinColors.X;
                }
                else if (skinKey.equals(ThemeColors.b0)) {
                    return DefaultSkinColors.Y;
                }
                else if (skinKey.equals(ThemeColors.c0)) {
                    return DefaultSkinColors.Z;
                }
                else if (skinKey.equals(ThemeColors.d0)) {
                    return DefaultSkinColors.a0;
                }
                else if (skinKey.equals(ThemeColors.e0)) {
                    return DefaultSkinColors.b0;
                }
                else if (skinKey.equals(ThemeColors.f0)) {
                    return DefaultSkinColors.c0;
                }
                else if (skinKey.equals(ThemeColors.g0)) {
                    return DefaultSkinColors.d0;
                }
                else if (skinKey.equals(ThemeColors.h0)) {
                    return DefaultSkinColors.e0;
                }
                else if (skinKey.equals(ThemeColors.i0)) {
                    return DefaultSkinColors.f0;
                }
                else if (skinKey.equals(ThemeColors.j0)) {
                    return DefaultSkinColors.g0;
                }
                else if (skinKey.equals(ThemeColors.k0)) {
                    return DefaultSkinColors.h0;
                }
                else if (skinKey.equals(ThemeColors.l0)) {
                    return DefaultSkinColors.i0;
                }
                else if (skinKey.equals(ThemeColors.m0)) {
                    return DefaultSkinColors.j0;
                }
                else if (skinKey.equals(ThemeColors.n0)) {
                    return DefaultSkinColors.k0;
                }
                else if (skinKey.equals(ThemeColors.o0)) {
                    return DefaultSkinColors.l0;
                }
                else if (skinKey.equals(ThemeColors.p0)) {
                    return DefaultSkinColors.m0;
                }
                else if (skinKey.equals(ThemeColors.q0)) {
                    return DefaultSkinColors.n0;
                }
                else if (skinKey.equals(ThemeColors.r0)) {
                    return DefaultSkinColors.o0;
                }
                else if (skinKey.equals(ThemeColors.s0)) {
                    return DefaultSkinColors.p0;
                }
                else if (skinKey.equals(ThemeColors.t0)) {
                    return DefaultSkinColors.q0;
                }
                else if (skinKey.equals(ThemeColors.u0)) {
                    return DefaultSkinColors.r0;
                }
                else if (skinKey.equals(ThemeColors.v0)) {
                    return DefaultSkinColors.s0;
                }
                else if (skinKey.equals(ThemeColors.w0)) {
                    return DefaultSkinColors.t0;
                }
                else if (skinKey.equals(ThemeColors.x0)) {
                    return DefaultSkinColors.u0;
                }
                else if (skinKey.equals(ThemeColors.y0)) {
                    return DefaultSkinColors.v0;
                }
                else if (skinKey.equals(ThemeColors.z0)) {
                    return DefaultSkinColors.w0;
                }
                else if (skinKey.equals(ThemeColors.A0)) {
                    return DefaultSkinColors.x0;
                }
                else if (skinKey.equals(ThemeColors.B0)) {
                    return DefaultSkinColors.y0;
                }
                else if (skinKey.equals(ThemeColors.C0)) {
                    return DefaultSkinColors.z0;
                }
                else if (skinKey.equals(ThemeColors.D0)) {
                    return DefaultSkinColors.A0;
                } else if (skinKey.equals(ThemeColors.J0)) {
                    return DefaultSkinColors.G0;
                } else if (skinKey.equals(ThemeColors.E0)) {
                    return DefaultSkinColors.B0;
                } else if (skinKey.equals(ThemeColors.F0)) {
                    return DefaultSkinColors.C0;
                } else if (skinKey.equals(ThemeColors.G0)) {
                    return DefaultSkinColors.D0;
                } else if (skinKey.equals(ThemeColors.H0)) {
                    return DefaultSkinColors.E0;
                } else if (skinKey.equals(ThemeColors.I0)) {
                    return DefaultSkinColors.F0;
                } else if (skinKey.equals(ThemeColors.b)) {
                    return DefaultSkinColors.I0;
                } else if (skinKey.equals(ThemeColors.a)) {
                    return DefaultSkinColors.H0;
                } else if (skinKey.equals(ThemeColors.c)) {
                    return DefaultSkinColors.J0;
                }

                // Same black fallback as the non-prefixed table, whereas the SkinModes.b table
                // below falls back to white, so an unmatched key changes color when the mode
                // changes.
                return Color.BLACK;
            } else if (CommonInfo.getPageSize() == SkinModes.b) {
                // Key d resolves to the same field, AltSkinColors.a, in all three tables, so its
                // color does not depend on version or mode.
                if (skinKey.equals(ThemeColors.d)) {
                    return AltSkinColors.a;
                } else if (skinKey.equals(ThemeColors.e)) {
                    return AltSkinColors.b;
                } else if (skinKey.equals(ThemeColors.f)) {
                    return AltSkinColors.c;
                } else if (skinKey.equals(ThemeColors.g)) {
                    return AltSkinColors.d;
                } else if (skinKey.equals(ThemeColors.h)) {
                    return AltSkinColors.e;
                } else if (skinKey.equals(ThemeColors.i)) {
                    return AltSkinColors.f;
                } else if (skinKey.equals(ThemeColors.j)) {
                    return AltSkinColors.g;
                } else if (skinKey.equals(ThemeColors.k)) {
                    return AltSkinColors.h;
                } else if (skinKey.equals(ThemeColors.l)) {
                    return AltSkinColors.i;
                } else if (skinKey.equals(ThemeColors.m)) {
                    return AltSkinColors.j;
                } else if (skinKey.equals(ThemeColors.n)) {
                    return AltSkinColors.k;
                } else if (skinKey.equals(ThemeColors.o)) {
                    return AltSkinColors.l;
                } else if (skinKey.equals(ThemeColors.p)) {
                    return AltSkinColors.m;
                } else if (skinKey.equals(ThemeColors.q)) {
                    return AltSkinColors.n;
                }
                else if (skinKey.equals(ThemeColors.r)) {
                    return AltSkinColors.o;
                }
                else if (skinKey.equals(ThemeColors.s)) {
                    return AltSkinColors.p;
                }
                else if (skinKey.equals(ThemeColors.t)) {
                    return AltSkinColors.q;
                }
                else if (skinKey.equals(ThemeColors.u)) {
                    return AltSkinColors.r;
                }
                else if (skinKey.equals(ThemeColors.v)) {
                    return AltSkinColors.s;
                }
                else if (skinKey.equals(ThemeColors.w)) {
                    return AltSkinColors.t;
                }
                else if (skinKey.equals(ThemeColors.x)) {
                    return AltSkinColors.u;
                }
                else if (skinKey.equals(ThemeColors.y)) {
                    return AltSkinColors.v;
                }
                else if (skinKey.equals(ThemeColors.z)) {
                    return AltSkinColors.w;
                }
                else if (skinKey.equals(ThemeColors.A)) {
                    return AltSkinColors.x;
                }
                else if (skinKey.equals(ThemeColors.B)) {
                    return AltSkinColors.y;
                }
                else if (skinKey.equals(ThemeColors.C)) {
                    return AltSkinColors.z;
                }
                else if (skinKey.equals(ThemeColors.D)) {
                    return AltSkinColors.A;
                }
                else if (skinKey.equals(ThemeColors.E)) {
                    return AltSkinColors.B;
                }
                else if (skinKey.equals(ThemeColors.F)) {
                    return AltSkinColors.C;
                }
                else if (skinKey.equals(ThemeColors.G)) {
                    return AltSkinColors.D;
                }
                else if (skinKey.equals(ThemeColors.H)) {
                    return AltSkinColors.E;
                }
                else if (skinKey.equals(ThemeColors.I)) {
                    return AltSkinColors.F;
                }
                else if (skinKey.equals(ThemeColors.K)) {
                    // Key K returns AltSkinColors.G, whereas in the default tables the same key
                    // returns DefaultSkinColors.H, so one key can name different field letters in
                    // the two classes; key X, for example, returns AltSkinColors.S here but
                    // DefaultSkinColors.U above.
                    return AltSkinColors.G;
                }
                else if (skinKey.equals(ThemeColors.L)) {
                    return AltSkinColors.H;
                }
                else if (skinKey.equals(ThemeColors.M)) {
                    return AltSkinColors.I;
                }
                else if (skinKey.equals(ThemeColors.N)) {
                    return AltSkinColors.J;
                }
                else if (skinKey.equals(ThemeColors.O)) {
                    return AltSkinColors.K;
                }
                else if (skinKey.equals(ThemeColors.P)) {
                    return AltSkinColors.L;
                }
                else if (skinKey.equals(ThemeColors.Q)) {
                    return AltSkinColors.M;
                }
                else if (skinKey.equals(ThemeColors.R)) {
                    return AltSkinColors.N;
                }
                else if (skinKey.equals(ThemeColors.S)) {
                    return AltSkinColors.O;
                }
                else if (skinKey.equals(ThemeColors.T)) {
                    return AltSkinColors.P;
                }
                else if (skinKey.equals(ThemeColors.U)) {
                    return AltSkinColors.Q;
                }
                else if (skinKey.equals(ThemeColors.V)) {
                    return AltSkinColors.R;
                }
                else if (skinKey.equals(ThemeColors.W)) {
                    return AltSkinColors.N;
                }
                else if (skinKey.equals(ThemeColors.X)) {
                    return AltSkinColors.S;
                }
                else if (skinKey.equals(ThemeColors.Y)) {
                    return AltSkinColors.T;
                }
                else if (skinKey.equals(ThemeColors.Z)) {
                    return AltSkinColors.U;
                }
                else if (skinKey.equals(ThemeColors.a0)) {
                    // Key a0 returns AltSkinColors.V here, compared with DefaultSkinColors.X in
                    // the default tables.
                    return AltSkinColors.V;
                }
                else if (skinKey.equals(ThemeColors.b0)) {
                    return AltSkinColors.W;
                }
                else if (skinKey.equals(ThemeColors.c0)) {
                    return AltSkinColors.X;
                }
                else if (skinKey.equals(ThemeColors.d0)) {
                    return AltSkinColors.Y;
                }
                else if (skinKey.equals(ThemeColors.e0)) {
                    return AltSkinColors.Z;
                }
                else if (skinKey.equals(ThemeColors.f0)) {
                    return AltSkinColors.a0;
                }
                else if (skinKey.equals(ThemeColors.g0)) {
                    return AltSkinColors.b0;
                }
                else if (skinKey.equals(ThemeColors.h0)) {
                    return AltSkinColors.c0;
                }
                else if (skinKey.equals(ThemeColors.i0)) {
                    return AltSkinColors.d0;
                }
                else if (skinKey.equals(ThemeColors.j0)) {
                    return AltSkinColors.e0;
                }
                else if (skinKey.equals(ThemeColors.k0)) {
                    return AltSkinColors.f0;
                }
                else if (skinKey.equals(ThemeColors.l0)) {
                    return AltSkinColors.g0;
                }
                else if (skinKey.equals(ThemeColors.m0)) {
                    return AltSkinColors.h0;
                }
                else if (skinKey.equals(ThemeColors.n0)) {
                    return AltSkinColors.i0;
                }
                else if (skinKey.equals(ThemeColors.o0)) {
                    return AltSkinColors.j0;
                }
                else if (skinKey.equals(ThemeColors.p0)) {
                    return AltSkinColors.k0;
                }
                else if (skinKey.equals(ThemeColors.q0)) {
                    return AltSkinColors.l0;
                }
                else if (skinKey.equals(ThemeColors.r0)) {
                    return AltSkinColors.m0;
                }
                else if (skinKey.equals(ThemeColors.s0)) {
                    return AltSkinColors.n0;
                }
                else if (skinKey.equals(ThemeColors.t0)) {
                    return AltSkinColors.o0;
                }
                else if (skinKey.equals(ThemeColors.u0)) {
                    return AltSkinColors.p0;
                }
                else if (skinKey.equals(ThemeColors.v0)) {
                    return AltSkinColors.q0;
                }
                else if (skinKey.equals(ThemeColors.w0)) {
                    return AltSkinColors.r0;
                }
                else if (skinKey.equals(ThemeColors.x0)) {
                    return AltSkinColors.s0;
                }
                else if (skinKey.equals(ThemeColors.y0)) {
                    return AltSkinColors.t0;
                }
                else if (skinKey.equals(ThemeColors.z0)) {
                    return AltSkinColors.u0;
                }
                else if (skinKey.equals(ThemeColors.A0)) {
                    return AltSkinColors.v0;
                }
                else if (skinKey.equals(ThemeColors.B0)) {
                    return AltSkinColors.w0;
                }
                else if (skinKey.equals(ThemeColors.C0)) {
                    return AltSkinColors.x0;
                }
                else if (skinKey.equals(ThemeColors.D0)) {
                    return AltSkinColors.y0;
                } else if (skinKey.equals(ThemeColors.J0)) {
                    // As in the default tables, J0 is tested between D0 and E0. Here J0 returns
                    // AltSkinColors.E0, and E0 through I0 return AltSkinColors.z0 through D0.
                    return AltSkinColors.E0;
                } else if (skinKey.equals(ThemeColors.E0)) {
                    return AltSkinColors.z0;
                } else if (skinKey.equals(ThemeColors.F0)) {
                    return AltSkinColors.A0;
                } else if (skinKey.equals(ThemeColors.G0)) {
                    return AltSkinColors.B0;
                } else if (skinKey.equals(ThemeColors.H0)) {
                    return AltSkinColors.C0;
                } else if (skinKey.equals(ThemeColors.I0)) {
                    return AltSkinColors.D0;
                } else if (skinKey.equals(ThemeColors.b)) {
                    // Keys b, a and c again close the chain: b returns AltSkinColors.G0, a returns
                    // F0 and c returns H0.
                    return AltSkinColors.G0;
                } else if (skinKey.equals(ThemeColors.a)) {
                    return AltSkinColors.F0;
                } else if (skinKey.equals(ThemeColors.c)) {
                    return AltSkinColors.H0;
                } else {
                    // Unlike both default tables, an unmatched key in mode SkinModes.b yields
                    // opaque white, so a caller that treats Color.BLACK as the sign of an unknown
                    // key would not catch unknown keys in this mode.
                    return Color.WHITE;
                }
            }else{
                // Reached when appVersion is null or carries the prefix but getPageSize() equals
                // neither SkinModes constant. The message is logged at error level, yet only while
                // logEnabled is true, so with the flag off this case is silent.
                if (logEnabled) {Log.e(TAG,"不屬於任何主題，請重新設定或新增SkinMode，請參閱SkinMode.class");}
                // Every key gets black here, and skinKey is never compared on this path, so a null
                // key does not throw when the mode is unknown.
                return Color.BLACK;
            }
        }
    }

    /** Same as getSkinColor. */
    public static int getColor(String skinKey) {
        // Plain delegation: the same result, the same NullPointerException on a null key and the
        // same dependence on CommonInfo as getSkinColor, so a change to any table there shows up
        // here too.
        return getSkinColor(skinKey);
    }

    /** Same as getSkinColor. */
    public static int getThemeValue(String skinKey) {
        // Forwards unchanged, so the white fallback in mode SkinModes.b and the black fallback
        // elsewhere apply to callers of this name as well.
        return getSkinColor(skinKey);
    }

    /** Same as getSkinColor. */
    public static int resolve(String skinKey) {
        // Forwards unchanged; like the other wrappers it adds no caching, so each call walks the
        // full chain again.
        return getSkinColor(skinKey);
    }

    /** Same as getSkinColor. */
    public static int resolveAttribute(String skinKey) {
        // Forwards unchanged; the result depends on appVersion and getPageSize() at call time
        // exactly as for getSkinColor.
        return getSkinColor(skinKey);
    }
}
