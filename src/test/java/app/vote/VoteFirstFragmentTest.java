package app.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.function.ViewIds;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Job 50: e-voting (MENU_VOTE) opens for the trade user and, without a certificate, says so and leaves. */
@RunWith(RobolectricTestRunner.class)
public class VoteFirstFragmentTest {

    @Test
    public void voteWithoutCertificateTellsTheUserAndGoesBack() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The trade login leaves its user as the current one.
        UserInfo user = new UserInfo();
        user.setId("A123456789");
        if (!UserGroup.getInstance().addUserAt(0, user)) {
            UserGroup.getInstance().addOrReplaceUser(user, 0);
        }

        FunctionRouter.dispatchMenuFunction(activity, "MENU_VOTE", "Vote", activity, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(ViewIds.drateto_dialog_context_message);
        assertEquals(ACCInfo.getMessage("CA_NOT_EXIT2"), message.getText().toString());
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertFalse(page instanceof VoteFirstFragment);
    }
}
