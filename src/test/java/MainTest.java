/*
 * Tests a snake MIDlet by launching it in MicroEmulator's headless host on a daemon thread and
 * reading each row of the board as text from the StringItems on its game form. tick and nextBoard
 * share the board field, which holds the last snapshot read, so every tick compares against it.
 * Commands reach the game through the emulator's display access, as a key press would.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless host and reads the board off its form.
 */
public class MainTest {

    Main game;
    String[] board;

    /** Starts the host, moves the food to the bottom-right cell and waits for the board after it. */
    @Before
    public void start() throws Exception {
        final Object before = MIDletBridge.getCurrentMIDlet();
        Thread host = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--usesystemclassloader", "Main"});
            }
        });
        host.setDaemon(true);
        host.start();
        long end = System.currentTimeMillis() + 10000;
        // Checking against the MIDlet current before launch keeps the loop from accepting an
        // instance that was already running.
        while (MIDletBridge.getCurrentMIDlet() == before || !(MIDletBridge.getCurrentMIDlet() instanceof Main)) {
            assertTrue("MIDlet started", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        game = (Main) MIDletBridge.getCurrentMIDlet();
        // board is still null here, so the first complete form is returned.
        board = nextBoard();
        // inRow is the width of each row and inColumn the number of rows, as the first test
        // checks, so this is the bottom-right cell.
        putFood(game.inRow - 1, game.inColumn - 1);
        tick();
    }

    /** Steers the snake up off the board and waits for the game to end, so that games never overlap. */
    @After
    public void end() throws InterruptedException {
        game.directX = 0;
        game.directY = -1;
        // The join is bounded at ten seconds, so a game that keeps running cannot hang teardown.
        game.gameCycle.join(10000);
    }

    void putFood(int x, int y) {
        // Clearing the old cell first keeps exactly one food character on the board.
        game.gameArea[game.eatPosY][game.eatPosX] = Main.fon;
        game.eatPosX = x;
        game.eatPosY = y;
        game.gameArea[y][x] = Main.eat;
    }

    /** Waits for the next whole board that differs from the last one read. */
    String[] nextBoard() throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (true) {
            assertTrue("board redrawn", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // The form is skipped while it holds fewer or more items than rows, so a half-rebuilt
            // board is never read.
            if (game.gameForm.size() != game.inColumn) {
                continue;
            }
            String[] rows = new String[game.inColumn];
            for (int y = 0; y < rows.length; y++) {
                rows[y] = ((StringItem) game.gameForm.get(y)).getText();
            }
            // An identical redraw is not counted, so a tick that changes nothing fails after the
            // three-second limit.
            if (board == null || !String.join("\n", rows).equals(String.join("\n", board))) {
                return rows;
            }
        }
    }

    /** Ticks once and returns the cell that the head moved into, as "x,y". */
    String tick() throws InterruptedException {
        String[] next = nextBoard();
        String head = null;
        for (int y = 0; y < next.length; y++) {
            for (int x = 0; x < next[y].length(); x++) {
                // The head is the snake cell that was not snake before; if several appear, the
                // last in scan order wins, and if none appear the result is null.
                if (next[y].charAt(x) == Main.snakeElem && board[y].charAt(x) != Main.snakeElem) {
                    head = x + "," + y;
                }
            }
        }
        board = next;
        return head;
    }

    static int count(String[] rows, char c) {
        String all = String.join("", rows);
        // The count is the length lost by removing c: for "a©©b", 4 minus 2 gives 2.
        return all.length() - all.replace(String.valueOf(c), "").length();
    }

    void press(Command c) {
        MIDletBridge.getMIDletAccess(game).getDisplayAccess().commandAction(c, game.gameForm);
    }

    void assertGameOver() throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (!(game.display.getCurrent() instanceof Alert)) {
            assertTrue("Game Over shown", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        assertTrue(((Alert) game.display.getCurrent()).getTitle().startsWith("Game Over"));
        game.gameCycle.join(5000);
        assertFalse(game.gameCycle.isAlive());
    }

    @Test
    public void startShowsTheBoardWithSnakeAndFood() throws Exception {
        assertEquals(game.gameForm, game.display.getCurrent());
        assertEquals(game.inColumn, board.length);
        for (int y = 0; y < board.length; y++) {
            assertEquals(game.inRow, board[y].length());
        }
        // The snake starts as two adjacent cells in the top row.
        assertTrue(board[0], board[0].contains("©©"));
        assertEquals(1, count(board, Main.eat));
        // Pausing and resuming must not reset or duplicate the snake, so it still has two cells
        // after the next tick.
        MIDletBridge.getMIDletAccess(game).pauseApp();
        MIDletBridge.getMIDletAccess(game).startApp();
        tick();
        assertEquals(2, count(board, Main.snakeElem));
    }

    @Test
    public void snakeMovesOneCellEachTick() throws Exception {
        String top = board[0];
        tick();
        // For "©©%%", the expected row is "%©©%": the previous row shifted right by one, with the
        // last character dropped and '%' at column 0.
        assertEquals("%" + top.substring(0, top.length() - 1), board[0]);
    }

    @Test
    public void eatingGrowsTheSnakeByOneConnectedCell() throws Exception {
        while (game.vectorPos == 0) {
            tick();
        }
        int length = count(board, Main.snakeElem);
        // The food goes at beginX + 1, beginY, so the next tick eats it.
        putFood(game.beginX + 1, game.beginY);
        tick();
        assertEquals(length + 1, count(board, Main.snakeElem));
        assertEquals(1, count(board, Main.eat));
        for (int i = 0; i < 3; i++) {
            tick();
            // The pattern matches only when every snake character is in one unbroken run of the
            // joined board.
            assertTrue(board[0], String.join("\n", board).matches("[^©]*©+[^©]*"));
        }
    }

    @Test
    public void commandsTurnTheSnake() throws Exception {
        int x = game.beginX;
        press(game.right);
        // Right turns the initial direction (1,0) to (0,1), so the head moves down one row in the
        // same column; left then restores (1,0).
        assertEquals(x + ",1", tick());
        press(game.left);
        assertEquals((x + 1) + ",1", tick());
    }

    @Test
    public void fourTurnsOfOneCommandMakeAFullCircle() {
        // Each right press rotates the direction; starting from (1,0), four presses return to
        // (1,0). Left presses rotate the other way.
        String[] clockwise = {"0,1", "-1,0", "0,-1", "1,0"};
        for (int i = 0; i < clockwise.length; i++) {
            press(game.right);
            assertEquals(clockwise[i], game.directX + "," + game.directY);
        }
        String[] counterclockwise = {"0,-1", "-1,0", "0,1", "1,0"};
        for (int i = 0; i < counterclockwise.length; i++) {
            press(game.left);
            assertEquals(counterclockwise[i], game.directX + "," + game.directY);
        }
    }

    @Test
    public void leavingTheBoardEndsTheGame() throws Exception {
        // One left turns the snake up, off the top row.
        press(game.left);
        assertGameOver();
    }

    @Test
    public void bitingItselfEndsTheGame() throws Exception {
        // Two lefts reverse the snake into its own body.
        press(game.left);
        press(game.left);
        assertGameOver();
    }
}
