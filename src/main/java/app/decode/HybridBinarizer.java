package app.decode;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;

/**
 * This class implements a local thresholding algorithm. The image is split into 8x8 pixel
 * blocks, and each block is thresholded against the average black point of the 5x5 blocks
 * around it. Images too small for that fall back to the global histogram approach of
 * GlobalHistogramBinarizer.
 */
public final class HybridBinarizer extends GlobalHistogramBinarizer {

  // This class uses 5x5 blocks to compute local luminance, where each block is 8x8 pixels.
  // So this is the smallest dimension in each axis we can accept.
  private static final int MINIMUM_DIMENSION = 40;

  /**
   * Filled on the first getBlackMatrix call and returned from then on. Nothing here clears it, so
   * a changed source is never re-thresholded.
   */
  private BitMatrix cachedMatrix;

  public HybridBinarizer(LuminanceSource source) {
    super(source);
  }

  @Override
  public Binarizer createBinarizer(LuminanceSource source) {
    return new HybridBinarizer(source);
  }

  /**
   * Calculates the final BitMatrix once and caches it for all later requests.
   */
  @Override
  public BitMatrix getBlackMatrix() throws NotFoundException {
    if (cachedMatrix != null) {
      return cachedMatrix;
    }
    LuminanceSource source = getLuminanceSource();
    int width = source.getWidth();
    int height = source.getHeight();
    // At 40 pixels or more on each axis there are at least 5 blocks per axis, which the 5x5 window
    // in applyBlockThresholds needs.
    if (width >= MINIMUM_DIMENSION && height >= MINIMUM_DIMENSION) {
      byte[] luminances = source.getMatrix();
      // Round up so a partial last block still gets a threshold. For example, a width of 45 gives
      // 5 full blocks plus 5 pixels, so 6 blocks.
      int subWidth = width >> 3;
      if ((width & 0x07) != 0) {
        subWidth++;
      }
      int subHeight = height >> 3;
      if ((height & 0x07) != 0) {
        subHeight++;
      }
      int[][] blackPoints = computeBlockThresholds(luminances, subWidth, subHeight, width, height);

      BitMatrix newMatrix = new BitMatrix(width, height);
      applyBlockThresholds(luminances, subWidth, subHeight, width, height, blackPoints, newMatrix);
      cachedMatrix = newMatrix;
    } else {
      // If the image is too small, fall back to the global histogram approach.
      cachedMatrix = super.getBlackMatrix();
    }
    return cachedMatrix;
  }

  private static void applyBlockThresholds(byte[] luminances, int subWidth, int subHeight, int width, int height,
                             int[][] blackPoints, BitMatrix matrix) {
    // The last, partial block is moved back to start at width - 8. It then overlaps its neighbour,
    // but every 8x8 read stays inside the image. For width 45, block 5 starts at 37, not 40.
    int maxYOffset = height - 8;
    int maxXOffset = width - 8;
    for (int y = 0; y < subHeight; y++) {
      int yoffset = y << 3;
      if (yoffset > maxYOffset) {
        yoffset = maxYOffset;
      }
      // Clamp the window centre so the 5x5 neighbourhood never runs off the grid. Edge blocks
      // share the window of the nearest interior block.
      int top = clampIndex(y, 2, subHeight - 3);
      for (int x = 0; x < subWidth; x++) {
        int xoffset = x << 3;
        if (xoffset > maxXOffset) {
          xoffset = maxXOffset;
        }
        int left = clampIndex(x, 2, subWidth - 3);
        int sum = 0;
        for (int z = -2; z <= 2; z++) {
          int[] blackRow = blackPoints[top + z];
          sum += blackRow[left - 2] + blackRow[left - 1] + blackRow[left] + blackRow[left + 1] + blackRow[left + 2];
        }
        int average = sum / 25;
        setBlockBits(luminances, xoffset, yoffset, average, width, matrix);
      }
    }
  }

  private static void setBlockBits(byte[] luminances, int xoffset, int yoffset, int average, int width, BitMatrix matrix) {
    int offset = yoffset * width + xoffset;
    for (int yy = 0; yy < 8; yy++, offset += width) {
      for (int xx = 0; xx < 8; xx++) {
        // The byte is read as unsigned 0..255. Pixels at or below the local threshold are set as
        // black.
        if ((luminances[offset + xx] & 0xFF) <= average) {
          matrix.set(xoffset + xx, yoffset + yy);
        }
      }
    }
  }

  private static int clampIndex(int value, int min, int max) {
    if (value < min) {
      return min;
    }
    return value > max ? max : value;
  }

  private static int[][] computeBlockThresholds(byte[] luminances, int subWidth, int subHeight, int width, int height) {
    int maxYOffset = height - 8;
    int maxXOffset = width - 8;
    int[][] blackPoints = new int[subHeight][subWidth];
    for (int y = 0; y < subHeight; y++) {
      int yoffset = y << 3;
      if (yoffset > maxYOffset) {
        yoffset = maxYOffset;
      }
      for (int x = 0; x < subWidth; x++) {
        int xoffset = x << 3;
        if (xoffset > maxXOffset) {
          xoffset = maxXOffset;
        }
        int sum = 0;
        int min = 255;
        int max = 0;
        for (int yy = 0, offset = yoffset * width + xoffset; yy < 8; yy++, offset += width) {
          for (int xx = 0; xx < 8; xx++) {
            int pixel = luminances[offset + xx] & 0xFF;
            sum += pixel;
            if (pixel < min) {
              min = pixel;
            }
            if (pixel > max) {
              max = pixel;
            }
          }
          // short-circuit min/max tests once dynamic range is met
          if (max - min > 24) {
            // Once the range exceeds 24, only the sum is still needed. The remaining rows are
            // added without tracking min and max, and yy reaching 8 also ends the outer row loop.
            for (++yy, offset += width; yy < 8; yy++, offset += width) {
              for (int xx = 0; xx < 8; xx++) {
                sum += luminances[offset + xx] & 0xFF;
              }
            }
          }
        }

        // The default estimate is the average of the values in the block.
        int average = sum >> 6;
        // Blocks with a range of 24 or less are treated as flat, so their mean says little about
        // where black lies.
        if (max - min <= 24) {
          // Low contrast block: use half the minimum of the block as its black point.
          average = min / 2;

          // Blocks are filled in row-major order, so the blocks above, to the left and above-left
          // are already final. The left one counts twice, and the total divides by 4. The first
          // row and column have no such neighbours.
          if (y > 0 && x > 0) {
            // Take the weighted average of the neighbors' black points instead when it lies
            // above this block's minimum.
            int averageNeighborBlackPoint = (blackPoints[y - 1][x] + (2 * blackPoints[y][x - 1]) +
                blackPoints[y - 1][x - 1]) / 4;
            if (min < averageNeighborBlackPoint) {
              average = averageNeighborBlackPoint;
            }
          }
        }
        blackPoints[y][x] = average;
      }
    }
    return blackPoints;
  }

}
