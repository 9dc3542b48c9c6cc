package com.welletra.daldenia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.welletra.iab.IabHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every test runs as an installed app would: signed with a release (not a debug) certificate,
 * with no purchase in the billing stand-in and with fresh static state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** A self-signed release certificate (CN=Daldenia Release), DER as hex. */
    static final String RELEASE_CERT = "3082019030820136a003020102020900c6bd884d2ec27dca300a06082a8648ce3d040302303b310b30090603550406130244453111300f060355040a130857656c6c65747261311930170603550403131044616c64656e69612052656c656173653020170d3236313231373035303432315a180f32303531303830383035303432315a303b310b30090603550406130244453111300f060355040a130857656c6c65747261311930170603550403131044616c64656e69612052656c656173653059301306072a8648ce3d020106082a8648ce3d03010703420004436f8b4837627250fd727ee2c46b09286e076f9559fcbda3b499b992347b4d5c915efafa14dd613231657dda3225cca7a4ebe6ba593f9356547148cf16b185f1a321301f301d0603551d0e04160414db938da594be6711cd635fea8fee09d36545e15f300a06082a8648ce3d0403020348003045022100cd0054d46fbf2da173a3f8a5628c0908fe066ca7149647880fae1429a6ac1586022075fa72f0188c44b382246a3c1eea21473497057c8e12bda4c190ba98e26fbed6";

    protected Context context;

    @Before
    public void installAsReleaseBuild() {
        context = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName());
        info.signatures = new Signature[] { new Signature(RELEASE_CERT) };
        IabHelper.clearPurchasesForTest();
        Global.mHasPlusVersion = false;
        NotesFragment.currentFolderID = 0;
    }
}
