/*
 * Runs score submission and the global scorecard against a local HTTP server that the game reaches
 * through the proxy system properties, so the game's fixed host name never has to resolve. Other
 * players' submissions go straight to the same server before the game submits. Further tests cover
 * a port with no server, which must end on the main menu, and a server that accepts but waits to
 * reply, which shows the key press returns before the reply arrives.
 */
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScoreTest extends GameTestBase {

    int port;

    // The score server stand-in on a free port, with the game's HTTP sent to it
    void startServer() throws Exception {
        // Port 0 asks for any free port; the bound port is read back for the proxy settings.
        port = ScoreServer.start(0).getAddress().getPort();
        // The game's HTTP requests are expected to follow these properties and so reach the local
        // server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    // Another player's phone submitting a score
    void submitFromElsewhere(String name, int score) throws Exception {
        URL url = new URL("http://www.zestarplay.example/backend/submitscore1.asp?game=MedalChase1&name="
                + GameScreenCanvas.urlEncode(name) + "&email=x%40example.com&score=" + score);
        // An explicit proxy makes this request independent of the properties; reading to the end
        // means the server has handled it before the game submits.
        try (InputStream in = url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port))).getInputStream()) {
            while (in.read() != -1) {
            }
        }
    }

    @Test
    public void submittedScoreFillsTopScore() throws Exception {
        startServer();
        submitFromElsewhere("Ann", 100000);
        toMainMenu();
        startSingleEvent(0);
        // 52 and 54 are the 4 and 6 key codes; running alone finishes the first race.
        pressEachTick(() -> game.gameCanvas.phase == 26, 52, 54);
        press(SELECT);
        waitFor(13);
        waitUntil(() -> game.display.getCurrent() == game.screenCanvas);
        press(STAR);
        waitUntil(() -> game.display.getCurrent() == game.scoreForm);
        game.scoreForm.nameField.setString("Bob");
        game.scoreForm.emailField.setString("bob@example.com");
        // Calling commandAction directly runs the submission on the test thread, so its outcome
        // can be asserted on the next line.
        game.scoreForm.commandAction(game.scoreForm.submitCommand, game.scoreForm);
        assertEquals(23, game.screenState);
        // Ann's 100000 ranks first and Bob's own score second, and scoreInfo holds "2" for that
        // place.
        assertEquals(100000, game.screenCanvas.topScores[0]);
        assertEquals(game.lastResult.score, game.screenCanvas.topScores[1]);
        assertEquals("Bob", game.screenCanvas.parsedNames[1]);
        assertEquals("2", game.scoreInfo);
        // Parsing a record directly fills a sixth score and leaves scoreInfo as the submission set
        // it.
        game.screenCanvas.parseScoreRecord("A@6/B*5~C^4(D)3!E#2%F&1");
        assertEquals(1, game.screenCanvas.topScores[5]);
        assertEquals("2", game.scoreInfo);
    }

    @Test
    public void globalScorecardListsPlayersRankedWithNonAsciiNamesDecoded() throws Exception {
        startServer();
        submitFromElsewhere("Jo", 700);
        // A name with a non-ASCII letter must come back decoded, and 900 ranks above 700.
        submitFromElsewhere("Zo\u00eb", 900);
        toMainMenu();
        press(DOWN, DOWN, DOWN, DOWN, SELECT);
        assertEquals(24, game.screenState);
        press(STAR);
        waitFor(255);
        assertEquals("1. Zo\u00eb 900", game.screenCanvas.globalScores[0]);
        assertEquals("2. Jo 700", game.screenCanvas.globalScores[1]);
    }

    @Test
    public void withNoServerSubmissionAndScorecardEndOnTheMainMenu() throws Exception {
        // The socket is bound and closed at once, giving a port where nothing listens, so every
        // request fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        toMainMenu();
        game.display.setCurrent(game.scoreForm);
        game.scoreForm.commandAction(game.scoreForm.submitCommand, game.scoreForm);
        // A failed submission ends on state 2, and so does the scorecard fetch that follows.
        assertEquals(2, game.screenState);
        press(DOWN, DOWN, DOWN, DOWN, SELECT);
        press(STAR);
        waitFor(2);
    }

    @Test
    public void scorecardFetchReturnsTheKeyAtOnceAndShowsTheReplyWhenItComes() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
            toMainMenu();
            press(DOWN, DOWN, DOWN, DOWN, SELECT);
            // The press runs on its own thread; the server replies only after that thread has
            // ended, so the assertions show the key handler returns before any reply exists.
            Thread pressing = new Thread(() -> press(STAR));
            pressing.start();
            waitUntil(() -> !pressing.isAlive());
            assertEquals(24, game.screenState);
            try (Socket socket = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // Request headers are read up to the blank line before the reply is written;
                // closing the socket ends the HTTP/1.0 body.
                while (!request.readLine().isEmpty()) {
                }
                socket.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n1. Ann 500~~".getBytes());
            }
            waitFor(255);
            assertEquals("1. Ann 500", game.screenCanvas.globalScores[0]);
        }
    }
}
