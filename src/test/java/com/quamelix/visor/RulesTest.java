/*
 * Checks rules the app's screens rely on, each test starting a fresh app through AppHost: resource
 * ids resolve to their own names, a failed SOAP call alerts instead of calling back, a remembered
 * password that cannot be decrypted leaves the user logged out, a truncated image download is not
 * cached, and KJImageLoaderStack's order. The image tests drive the main looper step by step or
 * through host.run while loads run on AppHost's background thread.
 */
package com.quamelix.visor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;

import com.pririvel.commons.utils.KJFileCache;
import com.pririvel.commons.utils.KJSimpleCrypto;
import com.pririvel.commons.views.KJImageView;
import com.quamelix.visor.net.LGRemoteRequest;
import com.quamelix.visor.net.LGRemoteRequestDelegate;
import com.quamelix.visor.model.LGUser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.ksoap2.serialization.AttributeContainer;

/** The rules the jobs rest on: resources, failed requests, the remembered login, the image queue. */
public class RulesTest extends AppTestCase {

    @Test
    public void everyResourceResolvesByItsCommittedIdToItsOwnName() throws Exception {
        // prepare gives a reset app and application resources without starting an activity, which
        // is all a resource lookup needs.
        host = AppHost.prepare();
        Resources resources = org.robolectric.RuntimeEnvironment.getApplication().getResources();
        int resolved = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                // R's nested classes hold static fields, so the value is read with a null
                // instance.
                int id = field.getInt(null);
                try {
                    assertEquals(type.getSimpleName() + " " + field.getName(), field.getName(), resources.getResourceEntryName(id));
                    resolved++;
                } catch (Resources.NotFoundException unused) {
                    // R.java also names resources the app never reads; those are not shipped
                }
            }
        }
        // Keeps the test from passing when almost nothing resolved, since unresolved ids are
        // skipped above.
        assertTrue("resolved " + resolved, resolved > 300);
        // One id of each resource kind must resolve; getResourceName throws when it does not.
        for (int id : new int[] { R.layout.detalle, R.string.login_crypto_pass_seed, R.array.registrarse_errors,
                R.dimen.screen_width_1024, R.drawable.checkbox_suscripcion, R.color.violet_color,
                R.style.CustomDialogTheme, R.id.commonRootLayout }) {
            assertNotNull(resources.getResourceName(id));
        }
    }

    @Test
    public void aFailedRequestAlertsAndHidesTheLoadingDialogWithoutCallingBack() {
        host = AppHost.launch();
        List<AttributeContainer> answers = new ArrayList<>();
        // Null parameters are allowed, and doInBackground then sends a request with no properties.
        new LGRemoteRequest().performAsyncRequest(null, new LGRemoteRequestDelegate() {
            @Override
            public String getServiceName() {
                return "Servicio_inexistente";
            }

            @Override
            public boolean shouldDisplayLoadingDialog() {
                return true;
            }

            @Override
            public void remoteRequestFinished(LGRemoteRequest request, AttributeContainer result) {
                answers.add(result);
            }
        });
        // Waits for doInBackground on the background thread and then onPostExecute on the main
        // looper.
        host.run();

        // connection_lost is the message doInBackground sets for an IOException that is neither a
        // timeout nor a parse error.
        assertEquals(string(R.string.connection_lost), host.latestAlertMessage());
        assertTrue(answers.isEmpty());
        // The latest dialog is the alert, because onPostExecute hides the loading dialog before
        // showing the alert.
        assertFalse(latestDialog() instanceof android.app.ProgressDialog);
    }

    @Test
    public void aRememberedPasswordThatCannotBeDecryptedLeavesTheUserLoggedOut() throws Exception {
        host = AppHost.launch();
        login(EMAIL, PASSWORD, true);
        assertTrue(LGUser.getSharedInstance().isLoggedIn());
        String seed = string(R.string.login_crypto_pass_seed);

        // Encrypting under a seed other than the app's own gives a stored password that the app's
        // seed cannot decrypt.
        host.top().getSharedPreferences("lg_preferences", Context.MODE_PRIVATE).edit()
                .putString("password", KJSimpleCrypto.encrypt(seed + "-otra", PASSWORD)).commit();
        // Clears the shared user, so the next getSharedInstance has to read the stored password
        // again.
        LGUser.resetPreviousUserData();
        assertFalse(LGUser.getSharedInstance().isLoggedIn());

        // A plain string in place of ciphertext must fail the same way.
        host.top().getSharedPreferences("lg_preferences", Context.MODE_PRIVATE).edit()
                .putString("password", "dañado").commit();
        assertFalse(LGUser.getSharedInstance().isLoggedIn());
    }

    /** Serves the picture twice on that socket: first cut off halfway, then whole. */
    private static Thread serveCutThenWhole(ServerSocket socket, byte[] picture) {
        Thread server = new Thread(() -> {
            // Two connections in turn. With a 1000-byte picture, the first response announces a
            // chunk of 500 bytes (hex 1f4), sends them, and closes without the final zero-size
            // chunk, so the body ends early; the second response ends with the zero-size chunk.
            for (int length : new int[] { picture.length / 2, picture.length }) {
                try (Socket client = socket.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Blank line ends the HTTP headers; the response is sent only after it.
                    while (!request.readLine().isEmpty()) {
                        // the request's headers
                    }
                    OutputStream out = client.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/jpeg\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\n"
                            + Integer.toHexString(length) + "\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(picture, 0, length);
                    out.write((length < picture.length ? "\r\n" : "\r\n0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        });
        server.start();
        return server;
    }

    @Test
    public void anImageCutShortIsNotCachedAndLoadsWhenAskedAgain() throws Exception {
        host = AppHost.launch();
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        // Port 0 picks a free port; a backlog of 2 covers both requests.
        try (ServerSocket socket = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            Thread server = serveCutThenWhole(socket, picture.toByteArray());
            String url = "http://127.0.0.1:" + socket.getLocalPort() + "/20261002/110/small/7.jpg";

            KJImageView cut = new KJImageView(host.top());
            cut.loadAsyncImage(url, 60, 80);
            host.run();
            // The truncated download must leave no cache entry, or the second view would be given
            // the broken file.
            assertFalse(KJFileCache.fileExists(url, false));
            assertNull(bitmap(cut.findViewById(R.id.imageViewContainer)));

            KJImageView whole = new KJImageView(host.top());
            whole.loadAsyncImage(url, 60, 80);
            host.run();
            // The same URL loads when asked again, served whole by the second connection.
            assertNotNull(bitmap(whole.findViewById(R.id.imageViewContainer)));
            server.join();
        }
    }

    /**
     * A view counts as loading while its private loader field is set.
     */
    private static boolean isLoading(KJImageView view) throws Exception {
        Field loader = KJImageView.class.getDeclaredField("loader");
        loader.setAccessible(true);
        return loader.get(view) != null;
    }

    @Test
    public void imagesLoadAFewAtATimeNewestFirstUntilAllHaveLoaded() throws Exception {
        host = AppHost.launch();
        List<KJImageView> views = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            KJImageView view = new KJImageView(host.top());
            view.loadAsyncImage("http://images.example:8084/20261002/110/small/" + i + ".jpg", 60, 80);
            views.add(view);
        }
        // Each push runs loadNextImages, so the first three views start at once (currentLoadings 0
        // to 3) and views 4 and 5 wait, with 5 on top of the stack.
        assertTrue(isLoading(views.get(0)) && isLoading(views.get(1)) && isLoading(views.get(2)));
        assertFalse(isLoading(views.get(3)) || isLoading(views.get(4)));

        // One message at a time: the first loading to end starts the newest view waiting
        while (!isLoading(views.get(3)) && !isLoading(views.get(4))) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // The stack pops the newest view first, so view 5 starts before view 4.
        assertTrue(isLoading(views.get(4)));
        assertFalse(isLoading(views.get(3)));
        host.run();

        for (KJImageView view : views) {
            assertNotNull(bitmap(view.findViewById(R.id.imageViewContainer)));
        }
    }
}
