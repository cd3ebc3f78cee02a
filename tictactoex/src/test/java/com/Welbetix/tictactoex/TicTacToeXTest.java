/*
 * Drives the TicTacToe plug-in end to end by feeding console lines to a StandInServer, then checks
 * the text it prints: menus opening and closing, messages, sounds and balances. Each test calls
 * start once, which builds a fresh server with or without an economy and loads the plug-in. After
 * that, run is called once per step, and each assertion sees only the text that step printed,
 * because run clears the shared buffer first. The tests cover invites, the queue, friendly and
 * cash games, rejected input, and the payout or refund when a game ends.
 */
package com.Welbetix.tictactoex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

/**
 * Runs the plug-in as the stand-in server loads it from plugin.yml, through console lines.
 */
class TicTacToeXTest {
    /**
     * The server's PrintStream and run share this buffer.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;

    /**
     * Must be called before run in every test. The autoflush flag makes each printed line reach
     * the buffer before run reads it. Output from the setup lines is checked for " takes " but
     * then discarded by the next run.
     */
    private void start(boolean withEconomy, String... lines) throws Exception {
        server = new StandInServer(new PrintStream(output, true, UTF_8), withEconomy);
        server.load(getClass().getClassLoader());
        run(lines);
    }

    /** Runs console lines and returns what they printed; no click may take an item out. */
    private String run(String... lines) throws Exception {
        // Drops the earlier step's text, including the setup lines passed to start.
        output.reset();
        for (String line : lines) {
            server.run(line);
        }
        String printed = output.toString(UTF_8);
        // Checked on every call, so every test also enforces this guard.
        assertFalse(printed.contains(" takes "), printed);
        return printed;
    }

    /**
     * Only checks that each expected text appears somewhere, in any order. It does not check
     * order, count or absence.
     */
    private static void assertPrinted(String printed, String... expected) {
        for (String line : expected) {
            assertTrue(printed.contains(line), "missing '" + line + "' in:\n" + printed);
        }
    }

    @Test
    void enableWithoutEconomyTurnsCashGamesOff() throws Exception {
        // The number after a name is used as the starting balance, as the balance checks in the
        // cash tests show.
        start(false, "join Alice 100", "join Bob 100");
        // Slot 11 in Select Game Type is the cash-game button. Without an economy it answers with
        // a message instead of asking for a bet.
        String printed = run("Alice: /tictactoe Bob", "click Alice 11");
        assertPrinted(printed, "[Alice] opens Select Game Type", "[Alice] Economy system not available!");
        assertFalse(printed.contains("Enter bet amount"));
        assertPrinted(run("Alice: /tictactoe queue 10"), "[Alice] Economy system not available!");
    }

    @Test
    void inviteOpensGameTypeMenuAndCancelClosesIt() throws Exception {
        start(true, "join Alice 100", "join Bob 100");
        assertPrinted(run("Alice: /tictactoe Bob"), "[Alice] opens Select Game Type", "13 BOOK Playing against: Bob");
        // Slot 22 is the cancel button.
        assertPrinted(run("click Alice 22"), "[Alice] closes Select Game Type", "[Alice] Game invite cancelled");
    }

    @Test
    void commandErrorsSendAMessageAndOpenNoMenu() throws Exception {
        start(true, "join Alice 100", "join Bob 100", "quit Bob");
        // Zed never joined and Bob has quit. The bare command prints the usage line. A line with
        // no "Name:" prefix runs as the console.
        String printed = run("Alice: /tictactoe Bob", "Alice: /tictactoe Zed", "Alice: /tictactoe Alice",
                "Alice: /tictactoe", "/tictactoe Alice");
        assertPrinted(printed, "[Alice] Player Bob is not online!", "[Alice] Player Zed is not online!",
                "[Alice] You can't play against yourself!",
                "[Alice] /tictactoe <player|accept|queue [amount]|join|leave>",
                "[CONSOLE] Only players can play TicTacToe!");
        assertFalse(printed.contains("opens"));
    }

    @Test
    void friendlyInviteIsAcceptedAndOpensTheGameForBoth() throws Exception {
        start(true, "join Alice 100", "join Bob 100", "Alice: /tictactoe Bob");
        // Slot 15 is the friendly-game button. It sends the invite to Bob.
        assertPrinted(run("click Alice 15"), "[Alice] closes Select Game Type", "[Bob] Alice invited you to a friendly game");
        String printed = run("Bob: /tictactoe accept");
        assertPrinted(printed, "[Alice] opens TicTacToe Game", "[Bob] opens TicTacToe Game", "Friendly Game",
                "[Alice] Game started! You are X (Red)", "[Bob] Game started! You are O (Blue)");
        // Accepting uses up the invite, so a second accept finds none.
        assertPrinted(run("Bob: /tictactoe accept"), "[Bob] You have no pending game invite!");
    }

    @Test
    void acceptFailsWhenTheInviterIsGone() throws Exception {
        start(true, "join Alice 100", "join Bob 100", "Alice: /tictactoe Bob", "click Alice 15", "quit Alice");
        String printed = run("Bob: /tictactoe accept");
        assertPrinted(printed, "[Bob] The player who invited you is no longer online!");
        assertFalse(printed.contains("opens"));
    }

    @Test
    void cashGameByInvitePaysThePotToTheWinner() throws Exception {
        start(true, "join Alice 100", "join Bob 100", "Alice: /tictactoe Bob", "click Alice 11");
        // After choosing cash, the inviter's next chat line is read as the bet.
        assertPrinted(run("Alice: 50"), "[Bob] Alice invited you to a cash game ($50.0)");
        String printed = run("Bob: /tictactoe accept");
        assertPrinted(printed, "[Alice] $50.0 has been deducted", "[Bob] $50.0 has been deducted",
                "4 BOOK Game Info | Players: Alice vs Bob | Pot: $100.0 (Each bet $50.0) | Current Turn: Alice");
        // Board cells are 19-21, 28-30 and 37-39, each row nine slots apart. The inviter plays X
        // and moves first.
        assertPrinted(run("click Alice 19", "look Bob"), "Current Turn: Bob", "16 BLUE_WOOL Bob (O) | Your Turn!");
        // Alice takes 19, 20 and 21, the top row, so she wins on her third move.
        printed = run("click Bob 28", "click Alice 20", "click Bob 29", "click Alice 21");
        assertPrinted(printed, "[Alice] You won the pot of $100.0!", "[Bob] You lost your bet of $50.0!");
        // Alice ends with 100 - 50 + 100 = 150 and Bob with 100 - 50 = 50. The game menus close
        // after a wait of 60.
        assertPrinted(run("wait 60", "balance Alice", "balance Bob"), "[Alice] closes TicTacToe Game",
                "[Bob] closes TicTacToe Game", "[Alice] balance 150.0", "[Bob] balance 50.0");
    }

    @Test
    void betTypedInChatIsCheckedAndNotBroadcast() throws Exception {
        start(true, "join Alice 100", "join Bob 100", "Alice: /tictactoe Bob", "click Alice 11");
        // A non-number, zero and a bet above the balance of 100 are each refused. Then "cancel"
        // drops the invite.
        String printed = run("Alice: ten", "Alice: 0", "Alice: 500", "Alice: cancel");
        assertPrinted(printed, "[Alice] Invalid amount!", "[Alice] You don't have enough money for that bet!",
                "[Alice] Game invite cancelled");
        // None of these lines reach public chat.
        assertFalse(printed.contains("<Alice>") || printed.contains("[Bob]"), printed);
        // Once the invite is cancelled, chat goes through normally again.
        assertPrinted(run("Alice: 10"), "[Bob] <Alice> 10");

        // Bob leaves between the cash choice and the bet, so no invite is sent.
        run("Alice: /tictactoe Bob", "click Alice 11", "quit Bob");
        printed = run("Alice: 10");
        assertPrinted(printed, "[Alice] Target player is no longer online!");
        assertFalse(printed.contains("invited"));
    }

    @Test
    void gameThatAPlayerCannotPayForIsCancelledWithoutTakingMoney() throws Exception {
        // Bob rejoins with 20, which cannot cover the 50 bet.
        start(true, "join Alice 100", "join Bob 100", "Alice: /tictactoe Bob", "click Alice 11", "Alice: 50",
                "join Bob 20");
        String printed = run("Bob: /tictactoe accept", "balance Alice", "balance Bob");
        // Neither balance changes when the game is cancelled.
        assertPrinted(printed, "[Alice] Game cancelled - insufficient funds", "[Bob] Game cancelled - insufficient funds",
                "[Alice] balance 100.0", "[Bob] balance 20.0");
        assertFalse(printed.contains("opens"));
    }

    @Test
    void playIgnoresBadClicksAndADrawRefundsTheBets() throws Exception {
        // Bob opens the queue and takes the first listed game from slot 0, so Alice is X and moves
        // first.
        start(true, "join Alice 100", "join Bob 100", "Alice: /tictactoe queue 30", "Bob: /tictactoe join",
                "click Bob 0");
        // Out of turn, a taken cell, a border slot and a slot outside the board change nothing.
        assertTrue(run("click Bob 19").isEmpty());
        // A valid move plays a click sound to the opponent.
        assertPrinted(run("click Alice 19"), "[Bob] hears UI_BUTTON_CLICK");
        // Cell 19 is already taken, 22 is a border slot and 99 is outside the menu.
        assertTrue(run("click Bob 19", "click Bob 22", "click Bob 99").isEmpty());
        // X O X / X O O / O X X: no line.
        String printed = run("click Bob 20", "click Alice 21", "click Bob 29", "click Alice 28", "click Bob 30",
                "click Alice 38", "click Bob 37", "click Alice 39");
        assertPrinted(printed, "[Alice] Game drawn! Your bet of $30.0 has been returned.",
                "[Bob] Game drawn! Your bet of $30.0 has been returned.");
        // A wait of 59 closes nothing yet.
        assertTrue(run("wait 59").isEmpty());
        // Both bets of 30 come back, so each balance is 100 again.
        assertPrinted(run("wait 1", "balance Alice", "balance Bob"), "[Alice] closes TicTacToe Game",
                "[Bob] closes TicTacToe Game", "[Alice] balance 100.0", "[Bob] balance 100.0");
    }

    @Test
    void queueListsOneGameAPlayerCanPayFor() throws Exception {
        start(true, "join Alice 100");
        // -5 and abc are echoed back as invalid, and 500 is above the balance. The second
        // successful queue is refused because a player may list only one game.
        String printed = run("Alice: /tictactoe queue -5", "Alice: /tictactoe queue abc", "Alice: /tictactoe queue 500",
                "Alice: /tictactoe queue 20", "Alice: /tictactoe queue");
        assertPrinted(printed, "[Alice] Invalid bet amount: -5", "[Alice] Invalid bet amount: abc",
                "[Alice] You don't have enough money for that bet!",
                "[Alice] Your cash game ($20.0) has been added to the queue!",
                "[Alice] You already have a game in the queue!");
        // Bob, who joins without an amount, queues a friendly game. Carol's queue menu then shows
        // the cash game as a gold ingot and the friendly game as an emerald.
        assertPrinted(run("join Bob", "Bob: /tictactoe queue", "join Carol", "Carol: /tictactoe join"),
                "[Bob] Your friendly game has been added to the queue!",
                "GOLD_INGOT Alice's Cash Game | Bet Amount: $20.0", "EMERALD Bob's Friendly Game");
    }

    @Test
    void joiningFromTheQueueStartsTheGameAndCloseClosesTheMenu() throws Exception {
        start(true, "join Alice 100", "join Bob 100", "Alice: /tictactoe queue", "Bob: /tictactoe join");
        // Slot 53 is the close button of the queue menu.
        assertPrinted(run("click Bob 53"), "[Bob] closes TicTacToe Queue");
        String printed = run("Bob: /tictactoe join", "click Bob 0");
        assertPrinted(printed, "[Alice] Game started! You are X (Red)", "[Bob] Game started! You are O (Blue)",
                "Players: Alice vs Bob");
        // Starting the game removed Alice's entry from the queue.
        assertPrinted(run("Bob: /tictactoe join"), "Available games: None");
    }

    @Test
    void leaveRemovesOnlyOwnQueueEntry() throws Exception {
        start(true, "join Alice 100", "join Bob 100", "Alice: /tictactoe queue");
        // Bob has no entry of his own, and Alice's entry stays listed.
        assertPrinted(run("Bob: /tictactoe leave"), "[Bob] You don't have a game in the queue!");
        assertPrinted(run("Alice: /tictactoe leave"), "[Alice] Your game has been removed from the queue");
        assertPrinted(run("Bob: /tictactoe join"), "Available games: None");
    }

    @Test
    void menuClicksOffTheButtonsDoNothing() throws Exception {
        start(true, "join Alice 100", "join Bob 100", "Alice: /tictactoe Bob");
        // Slot 13 is the info book, and 4 and 99 hold no button.
        assertTrue(run("click Alice 13", "click Alice 4", "click Alice 99").isEmpty());
        run("Bob: /tictactoe join");
        // Slot 49 of the queue menu holds no button.
        assertTrue(run("click Bob 49").isEmpty());
    }
}
