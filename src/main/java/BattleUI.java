import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

// The level event-script interpreter.
// /m/<map>s.hy: s16 count, then that many tables (RandomUtil.readTable layout). Table 0 is the
// directory: row 0 {entry script}, row 1 script per trigger number, row 2 per NPC number,
// row 3 per timed-challenge mode (-1 = none). Every other table is a script, one command a row:
//  0 END                        1 SAY style glyph..           2 CAMERA marginX marginY follow
//  3 FADE phase (7 light circle) 4 WEATHER type frames        5 SHAKE frames
//  6 ADD <13 actor columns>     7 REMOVE kind index           8 CHOICE else text answer1 answer2
//  9 MENU row0 .. row4         10 CHAT train delay colour unit..  11 GIVE type id count
// 12 ANIM id                   13 FLAME                      14 QUEST id state
// 15 COMPANION id              16 MUSIC n                    17 WAIT frames
// 18 SHOP area stage           19 TELEPORT                   20 TEXT id image
// 21 TIMER minutes mode        22 TRAIN area stage frames pass else
// 23 GAUGE low high else       24 FLIGHT frames (resumeGame closes the script)
// 25 PLAY (play resumes, the script goes on)
// A string (CHOICE) is its length, then its UTF-16 units; "else" = the row taken on answer 1 or a failure.
public final class BattleUI {
    private static BattleUI instance;
    public static boolean active;
    private short[][][] scripts;
    private short[][] script;
    private int pc;
    private boolean begun;
    private int counter;
    private boolean[] triggered;

    public static BattleUI getInstance() {
        if (instance == null) {
            instance = new BattleUI();
        }
        return instance;
    }

    public final void init() {
        this.script = null;
        active = false;
        try {
            DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(
                    new StringBuffer().append("/m/").append(GameData2.currentMap).append("s.hy").toString()));
            this.scripts = new short[in.readShort()][][];
            for (int i = 0; i < this.scripts.length; i++) {
                this.scripts[i] = RandomUtil.readTable(in, null);
            }
            in.close();
        } catch (Exception e) {
            // On any read failure, one directory with no entry script and empty trigger, NPC and
            // mode rows, so init still finishes and every trigger or talk finds no script.
            this.scripts = new short[][][]{{{-1}, {}, {}, {}}};
        }
        // One flag per trigger number; each trigger starts its script at most once per init.
        this.triggered = new boolean[this.scripts[0][1].length];
        this.start(this.scripts[0][0][0]);
    }

    private void start(int n) {
        this.script = n < 0 ? null : this.scripts[n];
        this.pc = 0;
        this.begun = false;
    }

    private static int find(short[] row, int at) {
        // An index past the row's end gives -1, which means no script.
        return at < row.length ? row[at] : -1;
    }

    public final void update() {
        // Runs commands back to back in one frame until one waits or the script is cleared.
        while (this.script != null) {
            int at = this.pc;
            // The first call starts a command and later calls poll it; a false return marks it
            // begun so the next frame polls.
            if (!this.run(this.script[at], !this.begun)) {
                this.begun = true;
                return;
            }
            this.begun = false;
            // A command that set pc has jumped. A jump to its own row looks like no jump, so pc
            // still moves past it.
            if (this.pc == at) {
                this.pc++;
            }
        }
        // Hands play back if the script ended without going through close.
        if (GameWorld.mode == 6) {
            this.close();
        }
    }

    private static String text(short[] c, int at) {
        // A string is its length at c[at], then that many UTF-16 units.
        char[] s = new char[c[at]];
        for (int i = 0; i < s.length; i++) {
            s[i] = (char) c[at + 1 + i];
        }
        return new String(s);
    }

    // starts the command (first) or polls it; false = it waits
    private boolean run(short[] c, boolean first) {
        GameWorld world = GameWorld.getInstance();
        GameMenu menu = GameMenu.getInstance();
        switch (c[0]) {
            case 0:
                this.close();
                return true;
            case 1:
                if (first) {
                    // c[1] is the style and the glyphs start at c[2].
                    short[] line = new short[c.length - 2];
                    System.arraycopy(c, 2, line, 0, line.length);
                    MessageBox.getInstance().show(line, "", 0, c[1]);
                } else if (GameWorld.mode != 6) {
                    MessageBox.getInstance().update();
                }
                return !GameWorld.showDialog;
            case 2:
                GameWorld.setCameraMargins(c[1], c[2], c[3] != 0);
                return true;
            case 3:
                world.setFadePhase(c[1]);
                return true;
            case 4:
                world.setEffect((byte) c[1], c[2]);
                return true;
            case 5:
                world.shakeTimer = c[1];
                return true;
            case 6:
                short[] row = new short[c.length - 1];
                System.arraycopy(c, 1, row, 0, row.length);
                world.addActor(new Enemy(row));
                return true;
            case 7:
                for (int i = 0; i < GameWorld.actorCount; i++) {
                    if (GameWorld.actors[i].kind == c[1] && GameWorld.actors[i].index == c[2]) {
                        world.removeActor(GameWorld.actors[i]);
                        break;
                    }
                }
                return true;
            case 8:
                if (first) {
                    // Prompt length sits at 2, so answer 1's length comes after the prompt's
                    // units. A 4-unit prompt fills 3 to 6 and puts a at 7.
                    int a = 2 + c[2] + 1;
                    int b = a + c[a] + 1;
                    world.setChoicePrompt(text(c, 2), new String[]{text(c, a), text(c, b)});
                }
                int answer = world.navigateChoice();
                // Answer 0 goes on to the next row, answer 1 jumps to the else row, and -1 still
                // waits.
                if (answer == 1) {
                    this.pc = c[1];
                }
                return answer != -1;
            case 9:
                if (first) {
                    world.openSideMenu();
                }
                int pick = world.navigateMenu();
                if (pick != -1) {
                    // Picks 0 to 4 jump to rows c[1] to c[5].
                    this.pc = c[1 + pick];
                }
                return pick != -1;
            case 10:
                int[] units = new int[c.length - 4];
                for (int i = 0; i < units.length; i++) {
                    units[i] = c[4 + i];
                }
                GameData.startChatter(c[1], c[2], c[3], units);
                return true;
            case 11:
                GameData.getInstance().addItem(GameTables.loadRow(c[1], c[2], c[3]));
                GameData.announceItem(c[1], c[2], c[3]);
                return true;
            case 12:
                GameData.getInstance().startEffect(c[1]);
                return true;
            case 13:
                GameData.unlockedFlames++;
                return true;
            case 14:
                GameData2.questState[c[1]] = (byte) c[2];
                return true;
            case 15:
                GameData.setCompanion(c[1]);
                return true;
            case 16:
                Loader.start(c[1]);
                return true;
            case 17:
                if (first) {
                    this.counter = c[1];
                }
                // The first call also counts down, so WAIT 2 ends on the third call and WAIT 0
                // ends at once.
                return --this.counter < 0;
            case 18:
                // GameMenu reads isPressed; the latch is dropped so that GameWorld's box update
                // does not close the shop's notices
                if (first) {
                    menu.openTravelShop(c[1], c[2]);
                } else if (GameWorld.showTravelShop) {
                    menu.updateTravelShop();
                }
                Input.getInstance().clear();
                return !GameWorld.showTravelShop;
            case 19:
                if (first) {
                    menu.openTeleportList();
                    // The first call only opens the list. Polling starts next frame.
                    return false;
                }
                Input.getInstance().clear();
                // A pick ends the script before mode 0 is set, so close only turns mode 6 into 1
                // and mode 0 wins.
                if (menu.updateTeleportList() != -1) {
                    this.close();
                    world.setMode(0);
                    return true;
                }
                return !GameWorld.showTeleport;
            case 20:
                // GameWorld skips its mode-6 work while the page is up: the page runs from here
                if (first) {
                    menu.startText((byte) c[1], (byte) c[2]);
                } else if (GameMenu.inputLocked) {
                    menu.updateText();
                }
                Input.getInstance().clear();
                return !GameMenu.inputLocked;
            case 21:
                GameWorld.startTimer(c[1], c[2]);
                return true;
            case 22:
                if (first) {
                    menu.startTraining(c[1], c[2]);
                    this.counter = c[3];
                    return false;
                }
                // Short-circuit: the countdown moves only when no press fails to advance. A press
                // that cannot advance ends training at once; otherwise it ends when the counter
                // reaches 0.
                if (Input.wasPressed(16) && !menu.advanceTraining() || --this.counter <= 0) {
                    GameWorld.showTraining = false;
                    GameWorld.requestRedraw();
                    // Finishing below the pass level c[4] jumps to the else row c[5].
                    if (menu.trainingLevel < c[4]) {
                        this.pc = c[5];
                    }
                    return true;
                }
                return false;
            case 23:
                if (first) {
                    GameWorld.showMenu = true;
                    GameWorld.menuMode = 1;
                    return false;
                }
                if (Input.wasPressed(16)) {
                    GameWorld.showMenu = false;
                    GameWorld.menuMode = 0;
                    GameWorld.requestRedraw();
                    // Low and high are both inclusive. A gauge outside them jumps to the else row.
                    if (menu.gaugePos < c[1] || menu.gaugePos > c[2]) {
                        this.pc = c[3];
                    }
                    return true;
                }
                return false;
            case 24:
                if (first) {
                    GameData.getInstance().startTravel(5);
                    this.counter = c[1];
                } else if (--this.counter < 0) {
                    GameData.getInstance().resumeGame();
                }
                // Never completes here. After c[1] + 1 polls resumeGame is called, and per the
                // header it closes the script.
                return false;
            case 25:
                // Play resumes in mode 1 while the script keeps running its next rows.
                active = true;
                world.setMode(1);
                return true;
        }
        return true;
    }

    // mode 6 only: the camera keeps following the hero with the script's margins
    public final void step() {
        GameWorld.followCamera(GameData.hero.x, GameData.hero.y);
    }

    public final void paint(Graphics g) {
        if (GameWorld.getInstance().flashImage != null) {
            GameWorld.getInstance().drawCornerFrame(g);
        }
        if (GameWorld.showTraining) {
            // training: three marks a level, the bar fills with the presses of 5
            GameMenu menu = GameMenu.getInstance();
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            for (int i = 0; i < menu.trainingMarks.length; i++) {
                // Levels already done show 3 marks, the current level its own count, and later
                // levels none.
                int marks = i < menu.trainingLevel ? 3 : i == menu.trainingLevel ? menu.trainingMarks[i] : 0;
                for (int k = 0; k < 3; k++) {
                    g.setColor(k < marks ? 0xffcc00 : 0x444444);
                    g.fillRect(60 + k * 44, 70 + i * 34, 32, 24);
                }
            }
            g.setColor(0xffffff);
            g.drawRect(40, 250, 160, 8);
            // 21 hits fill the 160 px bar; 7 hits give 7 * 160 / 21 = 53 px.
            g.fillRect(40, 250, menu.hitCount * 160 / 21, 8);
        }
    }

    public final void trigger(int index) {
        // Ignored while a script runs, for an index beyond the table, or for a trigger already
        // fired.
        if (this.script == null && index < this.triggered.length && !this.triggered[index]) {
            this.triggered[index] = true;
            this.begin(this.scripts[0][1][index]);
        }
    }

    public final void talk(int kind, int index) {
        if (this.script == null) {
            // Only index picks the script; kind is not read here.
            this.begin(find(this.scripts[0][2], index));
        }
    }

    private void begin(int n) {
        // A negative script number leaves the world untouched.
        if (n >= 0) {
            GameWorld.showDialog = false;
            this.start(n);
            GameWorld.getInstance().setMode(6);
        }
    }

    // ends the running script and hands play back
    public final void close() {
        this.script = null;
        active = false;
        if (GameWorld.mode == 6) {
            // Only mode 6 is handed back; any other mode set by a command stays.
            GameWorld.getInstance().setMode(1);
        }
    }

    public final void showResult(int mode) {
        // A mode with no script, or one mapped to -1, closes at once.
        this.start(find(this.scripts[0][3], mode));
        if (this.script == null) {
            this.close();
        }
    }
}
