/*
 * Drifts a randomly chosen, randomly scaled cloud sprite up and to the right across the
 * background, and starts it over when the move ends or the cloud leaves the scene. A static
 * counter staggers the starting positions of the first clouds and caps how many spawn() creates.
 */
package objects;

import common.F;

import engine.GameActivity;
import engine.SSActivity;

public class Cloud extends SpriteHolder {
    /**
     * Shared by every cloud: counts placements that took a staggered start slot, and stops rising
     * once it reaches the game's cloud amount.
     */
    private static int count = 0;
    private MoveModifier modifier;

    public Cloud() {
        createSprite("images/cloud" + F.getRandom(1, 2) + ".png");
        animate();
        setPaintWhenOutsideViewport(true);
    }

    private void animate() {
        // The integer from 200 to 650 divided by 100 gives a scale of about 2.0 to 6.5.
        float scaleFactor = F.getRandom(200, 650) / 100.0F;
        scale(scaleFactor, scaleFactor);

        int cloudAmount = SSActivity.game.getCloudAmount();
        int height = GameActivity.getBackgroundTotalHeight();
        int width = GameActivity.getBackgroundTotalWidth();
        int fromX = F.getRandom(-400, -200);
        int fromY = F.getRandom(height / 4, height * 3 / 2);

        // Only the first cloudAmount placements are shifted; with amount 3 and width 3000 they
        // start 0, 750 and 1500 further right. Later placements, including restarts, keep the
        // random off-screen start.
        if (count < cloudAmount) {
            fromX = fromX + width * count / (cloudAmount + 1);
            count++;
        }

        int toX = fromX + width;
        // The target is one background width to the right and two-thirds of the height higher, so
        // the path rises diagonally.
        int toY = fromY - height * 2 / 3;
        setLocation(fromX, fromY);

        modifier = new MoveModifier(fromX, fromY, toX, toY, 100000F);
        setMoveModifier(modifier, false);
    }

    public static void spawn() {
        // spawn adds nothing once the staggered slots are used up, because each new cloud raises
        // count in animate().
        if (count < SSActivity.game.getCloudAmount())
            new Cloud();
    }

    @Override
    public void onSceneUpdate() {
        super.onSceneUpdate();

        // first time it starts the modifier
        if (moveModifier != null && !moveModifier.isStarted()) {
            moveModifier.start();
        }

        // if it reached the ending position or left the scene it restarts the modifier
        if (moveModifier == null || moveModifier.isFinished() || getX() >= GameActivity.getBackgroundTotalWidth()
                || getY() < -getHeight()) {
            animate();
        }
    }

}
