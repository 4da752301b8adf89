/*
 * Builds the static backdrop sprites: first a grid of background image pieces covering the total
 * background area, then a hand-laid landscape of water and grass tiles on a 200-pixel step. Each
 * background piece is looked up by row and column index, preferring PNG over JPEG, and skipped
 * when neither asset exists. Every sprite is created with antialiasing off and marked as needing
 * preloading; the holders are not stored here.
 */
package game;

import drawables.Image;

import managers.ResourceManager;

import objects.SpriteHolder;

public class Background {

	public static void create() {

        int j = 0;
		// Rows advance 234 pixels and columns 248, while j and k count rows and columns so file
		// names use indices; e.g. background_1_2 is placed at (496, 234).
		for(int i = 0; i < Game.getBackgroundTotalHeight(); i+=234) {
            int k = 0;
			for(int i2 = 0; i2 < Game.getBackgroundTotalWidth(); i2+=248) {
                String tile = "images/background/background_"+j + "_" + k + ".png";
                if(!ResourceManager.assetExists(tile)) {
                    tile = "images/background/background_"+j + "_" + k + ".jpg";
                }

                if(ResourceManager.assetExists(tile)) {
					SpriteHolder holder = new SpriteHolder();
                    Image image = Image.fromCache(tile);
                    image.setAntiAliasing(false);
					holder.setPreloadingRequired(true);
					holder.setSprite(image);
					holder.setLocation(i2,i);
				}
                k++;
			}
            j++;
		}

        // Landscape layout: 0 = nothing, 1-5 = grass tile variants drawn over water

        int[][] default_tile     = new int[][] {
                {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
                {0,0,0,0,0,0,0,0,2,3,3,0,0,0,0,0,0,0,0,0,0,0,0},
                {0,0,0,0,0,0,2,1,1,1,1,1,3,0,0,0,0,0,0,0,0,0,0},
                {0,0,0,2,1,1,1,1,1,1,1,1,1,1,3,0,0,0,0,0,0,0,0},
                {0,2,1,1,1,1,1,1,1,1,1,1,1,1,1,1,0,0,0,0,0,0,0},
                {2,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,3,0,0,0,0,0},
                {1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,3,0,0},
                {0,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,0},
                {0,0,4,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1},
                {0,0,0,0,4,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,5,0},
                {0,0,0,0,0,0,4,1,1,1,1,1,1,1,1,1,1,1,1,5,0,0,0},
                {0,0,0,0,0,0,0,0,0,4,1,1,1,1,1,1,1,5,0,0,0,0,0},
                {0,0,0,0,0,0,0,0,0,0,0,4,1,1,1,5,0,0,0,0,0,0,0},
                {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
        };

        // Rows give y and columns x; cell [2][6] is placed at (6*200-15, 2*200+3) = (1185, 403).
        for(int i = 0; i < default_tile.length; i++) {
            for(int i2 = 0; i2 < default_tile[i].length; i2++) {
                int x = i2;
                int y = i;

                // Cells valued 0 keep this path, so the asset check below still draws a plain
                // water tile there.
                String tile_type = "images/background/water_tile.png";

                // Non-zero cells get a water tile first, without an asset check, created before
                // the grass variant chosen below at the same position.
                if(default_tile[i][i2]>0) {
                    // water tile
                    SpriteHolder holder = new SpriteHolder();
                    Image image = Image.fromCache("images/background/water_tile.png");
                    image.setAntiAliasing(false);
                    holder.setSprite(image);
                    holder.setLocation(x*200-15,y*200+3);

                    holder.setPreloadingRequired(true);
                }

                if(default_tile[i][i2]==1)
                    tile_type = "images/background/grass_tile.png";

                if(default_tile[i][i2]==2)
                    tile_type = "images/background/grass_tile_2.png";

                if(default_tile[i][i2]==3)
                    tile_type = "images/background/grass_tile_3.png";

                if(default_tile[i][i2]==4)
                    tile_type = "images/background/grass_tile_4.png";

                if(default_tile[i][i2]==5)
                    tile_type = "images/background/grass_tile_5.png";

                // A missing grass variant leaves only the water tile in that cell.
                if(ResourceManager.assetExists(tile_type)) {
                    // tile
                    SpriteHolder holder = new SpriteHolder();
                    Image image = Image.fromCache(tile_type);
                    image.setAntiAliasing(false);
                    holder.setSprite(image);
                    holder.setLocation(x*200-15,y*200+3);

                    holder.setPreloadingRequired(true);
                }

            }
        }
	}
}
