/*
 * Robolectric tests for the networking layer against the backend that TestSupport.backend
 * prepares. One test checks that UserServices.getUser fails with a toast when nobody is signed in
 * and returns the signed-in user's uid after login. The other uploads a small file through
 * OssUploader before and after login, then downloads the returned URL with a plain OkHttpClient to
 * compare the bytes.
 */
package com.talnolin.toolbox.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.common.base.utils.UserUtils;
import com.talnolin.model.bean.UserBean;
import com.talnolin.toolbox.TestSupport;
import com.talnolin.toolbox.api.UserServices;
import com.talnolin.toolbox.upload.OssUploader;
import com.talnolin.toolbox.upload.UploadCallback;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Runs one upload and blocks through TestSupport.await until either callback fires. It returns
     * the URL, or null on failure, and the failure message goes into the caller's reference. If
     * failure already holds a value, the wait ends at once.
     */
    private static String upload(File file, AtomicReference<String> failure) {
        AtomicReference<String> url = new AtomicReference<>();
        new OssUploader(RuntimeEnvironment.getApplication()).uploadAvatar(file.getPath(), "face.jpg", new UploadCallback() {
            @Override
            public void onSuccess(String u) {
                url.set(u);
            }

            @Override
            public void onFailure(String msg) {
                failure.set(msg);
            }
        });
        TestSupport.await(() -> url.get() != null || failure.get() != null);
        return url.get();
    }

    @Test
    public void headerInterceptorSendsTheSignedInUsersToken() {
        TestSupport.backend();
        UserUtils.logout();
        // Signed out, the call must fail. onErrorResumeNext turns that error into an empty stream
        // so blockingSubscribe returns, and the check then moves to the toast it raised.
        UserServices.getInstance().getUser().onErrorResumeNext(io.reactivex.Observable.empty()).blockingSubscribe();
        TestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertNotNull(ShadowToast.getTextOfLatestToast());

        UserBean signedIn = TestSupport.login("13700007001", "secret1");
        UserBean fetched = UserServices.getInstance().getUser().blockingFirst();
        // The fetched uid must equal the one returned at login, so the request carried the new
        // user's token.
        assertEquals(signedIn.getUid(), fetched.getUid());
    }

    @Test
    public void uploadStoresTheFileUnderItsFolderOnlyForASignedInUser() throws Exception {
        TestSupport.backend();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        // A fixed seven-byte payload, compared byte for byte with what the server serves back.
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        Files.write(file.toPath(), bytes);
        UserUtils.logout();
        AtomicReference<String> failure = new AtomicReference<>();
        upload(file, failure);
        // The upload made while signed out must end in onFailure.
        assertNotNull(failure.get());

        TestSupport.login("13700007002", "secret2");
        // Clears the first failure, because upload() stops waiting as soon as failure is non-null.
        failure.set(null);
        String url = upload(file, failure);
        assertTrue(url, url.contains("/files/avatar/"));
        // Downloads the returned URL with a fresh OkHttpClient, separate from the app's configured
        // client.
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        assertArrayEquals(bytes, served);
    }
}
