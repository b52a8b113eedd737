/*
 * Builds and draws a dialogue box along the bottom of the screen from one line of text, optionally
 * with a speaking sprite that slides in from one side. The constructor reads the text prefix to
 * decide whether to create a motion actor, sizes the box from the font height plus an optional
 * face tile, and queues one PagedText page. draw steps a phase counter: phases 0 to 6 draw only
 * the frame, 7 to 12 slide the actor in, and 25 draws the text, actor and face. advance acts only
 * at phase 25 and reports when the queue has emptied.
 */
package com.privozo.ui.text;

import com.privozo.data.Bitmap;
import com.privozo.data.GameDataLoader;
import com.privozo.data.TerrainData;
import com.privozo.engine.Actor;
import com.privozo.engine.SpriteActor;
import com.privozo.game.GameBase;
import com.privozo.game.GameManager;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;
import com.privozo.util.SpriteDraw;

import java.util.Vector;

public final class DialogueQueue {
    /**
     * Static face tile id; when above zero, the fourth value of its UI rect adds to the box
     * height, and the tile is drawn once phase 25 is reached.
     */
    public static short faceId = 0;
    public Vector pages = new Vector();
    public PagedText current = null;
    public Actor[] actors = null;
    public Actor actor = null;
    public byte mode = 0;
    public short[] rect = null;
    public short[] bounds = null;
    public short anchor = 0;
    public short slot = 0;
    public int height = 0;
    public byte pageIndex = 0;
    /**
     * Animation step driven by draw; 25 means fully open, and only then does advance react.
     */
    public short phase = 0;
    public Object target = null;
    public Bitmap[] records = null;
    public Bitmap record = null;
    public int left;
    public int top;
    public int width;

    /**
     * Text must be non-empty; when it starts with '1' or '2', it also needs three characters,
     * because the digit checks only run after that first test.
     */
    public DialogueQueue(String text) {        
                
        // 以 '1' 或 '2' 加两位数字开头的文本带有角色动作
        boolean isMotionPage = (text.charAt(0) == '1' || text.charAt(0) == '2') &&                 
                (text.charAt(1) >= '0' && text.charAt(1) <= '9' && 
                text.charAt(2) >= '0' && text.charAt(2) <= '9');
        if (!isMotionPage) {
            char faceToken = text.charAt(0);

        } else {
            // For example "112Hi" gives motion 12 with state byte 7 set to 0, and "205Hi" gives
            // motion 5 with byte 7 set to 1.
            int motionId = Integer.parseInt(text.substring(1, 3));
            Actor speaker = new SpriteActor((TerrainData) GameDataLoader.getMotion(motionId));
            speaker.attach(null, (short) -1);
            if (text.charAt(0) == '1') {
                ByteUtil.setByte(speaker.stateBytes, 7, (byte) 0);
            } else {
                ByteUtil.setByte(speaker.stateBytes, 7, (byte) 1);
            }
            this.actors = new Actor[] { speaker };
            this.actor = speaker;
        } 
        // Four zeros by default, so without a face tile the layout below adds no extra height.
        short faceData[] = new short[4];
        if(faceId > 0){
            faceData = GameDataLoader.getUiShort(faceId);
        }
        left = 0;
        // For example, font height 16, no face and screen height 320 give a box height of 52 and
        // top 268.
        top = GameManager.screenHeight - ByteUtil.fontHeight * 2 - 20 - faceData[3];
        width = GameManager.screenWidth;
        height = ByteUtil.fontHeight * 2 + 20 + faceData[3];
        
        PagedText page = this.current = new PagedText();
        // The text area is inset 10 px on each side and excludes the face tile height.
        page.setText(text.substring(0), this.width - 20, this.height - 20 - faceData[3]);
        page.setBounds(new short[]{(short)(this.left + 10), (short)(this.top + 10), (short)(this.width - 20), (short)(this.height - 20 - faceData[3])});
        page.mode = 7000;
        this.pages.addElement(page);        
    }    

    public final void draw(Graphics graphics) { 
        SpriteDraw.clipRect(graphics, left, top, width, height);      
        GameBase engine = GameManager.getInstance().currentScreen;
        engine.reserved();                              
        // The first seven calls draw only the empty frame before the actor or text appears.
        if (this.phase <= 6) {
            SpriteDraw.paintFrame(graphics, left, top, width, height);
            ++this.phase;
        } else {
            SpriteDraw.paintFrame(graphics, left, top, width, height);
            if (this.phase < 12) {
                ++this.phase;
                if (actor != null) {
                    if (actor.getFlipMode() == 0) {
                        // The slide offset is (12 - phase) * 5, so phase 8 places the sprite 20 px
                        // short of its resting x and phase 12 places it exactly there.
                        actor.renderAt(graphics, actor.getWidth() / 2 - ((12 - this.phase) * 5), top, actor.getFlipMode());
                    } else {
                        actor.renderAt(graphics, width - actor.getWidth() / 2 + ((12 - this.phase) * 5), top, actor.getFlipMode());
                    }
                    if (this.phase == 12) {
                        this.phase = 25;
                    }
                } else {
                    // Without an actor the slide is skipped, and the phase 25 block below runs in
                    // this same call, so text first shows on the eighth call.
                    this.phase = 25;
                }
            }

            if (this.phase == 25) {
                if (this.current != null) {
                    this.current.draw(graphics);
                }
                if(actor != null){
                    if (actor.getFlipMode() == 0) {
                        actor.renderAt(graphics,  actor.getWidth() / 2, top, actor.getFlipMode());
                    } else {
                        actor.renderAt(graphics, width - actor.getWidth() / 2, top, actor.getFlipMode());
                    }
                    // The sprite animation advances only once the box is fully open, not during
                    // the slide.
                    actor.update();
                }                
                if(faceId > 0){
                    // Centres the face tile horizontally, with its bottom 10 px above the bottom
                    // edge of the widthCopy/heightCopy area.
                    short[] faceData = GameDataLoader.getUiShort(faceId);
                    SpriteDraw.drawTile(graphics, faceId, (GameManager.widthCopy - faceData[2]) / 2, GameManager.heightCopy - faceData[3] - 10);
                }
            }
        }
    }

    public final boolean isFinalPage() {
        return pages.size() == 1 && current.isOnLastPage();
    }

    /**
     * Returns true only on the call that removes the last queued page; it returns false while the
     * slide runs or while the current text still has pages left.
     */
    public final boolean advance() {
        if (this.phase == 25) {
            if (this.current != null && current.nextPage()) {
                this.pages.removeElementAt(0);
                ++this.pageIndex;
                if (this.pages.size() > 0) {
                    // Resetting the phase replays the open animation for the next queued page,
                    // with actor taken from actors at the new pageIndex.
                    this.phase = 0;
                    current = (PagedText) this.pages.elementAt(0);
                    this.actor = this.actors[this.pageIndex];
                } else {
                    this.current = null;
                }
                if (this.current == null) {
                    return true;
                }
            }
        }
        return false;
    }
}
