/*
 * Runs UploadBagTask against the shop server the app's config points at, and captures its (result,
 * error) pair through a TaskResponder. The first test puts an entry in the server basket, fills
 * the local bag and uploads. It reads the checkout page to see what the server basket holds, then
 * repeats with an out-of-stock unit and with a config whose basket URL the server does not serve.
 * The second test puts a local HTTPS server in front that redirects every request to the
 * plain-HTTP basket URL, so NetworkingUtils must send the POST again itself.
 */
package com.prinolor.tasks;

import android.app.Activity;

import com.prinolor.AppTestRunner;
import com.prinolor.TestHost;
import com.prinolor.adapters.MyBagAdapter;
import com.prinolor.interfaces.TaskResponder;
import com.prinolor.model.Basket;
import com.prinolor.networking.NetworkingUtils;
import com.prinolor.utils.PropertiesFetcher;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import static com.prinolor.TestHost.addToBag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The upload of the bag to the server basket and its outcome. */
@RunWith(AppTestRunner.class)
public class UploadBagTaskTest {

    /**
     * Set by the responder's onPostExecute; upload() clears it first and waits for it again, so
     * each assertion sees only the latest upload.
     */
    private String[] outcome;

    @Test
    public void uploadReplacesTheServerBasketAndReportsAnOutOfStockUnit() throws Exception {
        TestHost.launchAndUpdate();
        // A plain Activity supplies the context for the task and adapter, and its files directory
        // holds the JWConfig.json edited below.
        Activity bag = Robolectric.buildActivity(Activity.class).setup().get();
        // Something left in the server basket from an earlier visit.
        NetworkingUtils.readContentFromURL(PropertiesFetcher.getJWUpdateBasketUrl(), "POST",
                "form=addtobasket&size=9200401&depref=MENS&catref=220&ajax=true");

        // Three units in all. The checkout must then show 3 items, so the entry left from the
        // earlier visit was replaced, not added to.
        Basket.deleteAllProductsFromMyBag();
        addToBag("2001", "M");
        addToBag("2001", "M");
        addToBag("3001", "000");
        upload(bag);
        assertEquals("success", outcome[0]);
        assertEquals("", outcome[1]);
        assertTrue(serverBasket(), serverBasket().contains("3 items, total 127.00 GBP"));

        // Jumper 1001 in size 14 has no stock: the other units are still added, the upload reports it.
        addToBag("1001", "14");
        upload(bag);
        // The result is empty rather than "success" once any unit fails, even though the other
        // units were added.
        assertEquals("", outcome[0]);
        assertEquals(UploadBagTask.UPLOAD_BAG_OUT_OF_STOCK_KEY, outcome[1]);
        assertTrue(serverBasket(), serverBasket().contains("3 items, total 127.00 GBP"));

        // The basket server answers an error: the adds fail, and the upload says so.
        File config = new File(bag.getFilesDir(), "JWConfig.json");
        // Every "basket/update" in the stored config becomes "basket/gone", a path the shop server
        // answers with 404.
        Files.write(config.toPath(), new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)
                .replace("basket/update", "basket/gone").getBytes(StandardCharsets.UTF_8));
        upload(bag);
        // A failed add is reported with the same out-of-stock key as a unit with no stock.
        assertEquals(UploadBagTask.UPLOAD_BAG_OUT_OF_STOCK_KEY, outcome[1]);
    }

    @Test
    public void aPostRedirectedFromHttpsToHttpIsSentAgainWithItsUtf8Body() throws Exception {
        // Java follows a redirect itself unless it changes protocol: then the app's own loop does.
        File keys = new File(Files.createTempDirectory("tls").toFile(), "server.p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-keystore", keys.getPath(), "-storepass", "changeit", "-dname", "CN=localhost",
                "-ext", "SAN=ip:127.0.0.1").start().waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(store, "changeit".toCharArray());
        // The same store is the trust store, so the client accepts the server's self-signed
        // certificate.
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
        trustManagers.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        // Port 0 lets the system choose a free port, read back through getAddress().
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        // Every request gets a 302 with no body (length -1), whose Location is the plain-HTTP
        // basket URL.
        https.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Location", TestHost.server().getBaseUrl() + "m/basket/update");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        https.start();
        SSLSocketFactory platform = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The default socket factory is swapped so the app's connection trusts this server; the
        // finally block restores the platform factory and stops the server so later tests are
        // unaffected.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        try {
            String answer = NetworkingUtils.readContentFromURL("https://127.0.0.1:" + https.getAddress().getPort() + "/",
                    "POST", "form=Café");
            // The basket server echoes the form name in its "Unknown form" error, so an intact
            // "Café" shows the body reached it after the redirect, still in UTF-8.
            assertTrue(answer, answer.contains("Unknown form: Café"));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(platform);
            https.stop(0);
        }
    }

    private void upload(Activity activity) throws InterruptedException {
        outcome = null;
        new UploadBagTask(activity, new MyBagAdapter(activity), new TaskResponder() {
            public void onPreExecute() {
            }

            public void onPostExecute(String result, String error) {
                outcome = new String[]{result, error};
            }

            public void postProgress(Integer percentage) {
            }
        }).execute();
        // execute() runs in the background; runUntil keeps the test running until the responder
        // has set outcome.
        TestHost.runUntil(() -> outcome != null);
    }

    private static String serverBasket() {
        return NetworkingUtils.readContentFromURL(PropertiesFetcher.getJWCheckoutUrl(), "GET");
    }
}
