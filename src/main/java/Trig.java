/**
 * Fixed-point trigonometry without floating point, with 25736 radians units as one full turn. sin
 * reduces its angle to whole degrees plus tenths of a degree, folds it into 0 to 90 and reads
 * sinTable with linear interpolation; cos shifts the angle by a quarter turn and calls sin.
 * angleBetween works the other way: it turns a vector into whole degrees from 0 to 359 by a binary
 * search of tanTable on the ratio of |dy| to |dx|, scaled by 4096.
 */
public final class Trig {
   private static final int[] tanTable = new int[]{0, 71, 143, 214, 286, 358, 430, 502, 575, 648, 722, 796, 870, 945, 1021, 1097, 1174, 1252, 1330, 1410, 1490, 1572, 1654, 1738, 1823, 1909, 1997, 2087, 2177, 2270, 2364, 2461, 2559, 2659, 2762, 2868, 2975, 3086, 3200, 3316, 3436, 3560, 3688, 3819, 3955, 4095, 4241, 4392, 4549, 4711, 4881, 5058, 5242, 5435, 5637, 5849, 6072, 6307, 6554, 6816, 7094, 7389, 7703, 8038, 8398, 8783, 9199, 9649, 10137, 10670, 11253, 11895, 12606, 13397, 14284, 15286, 16428, 17741, 19270, 21072, 23229, 25861, 29144, 33359, 38970, 46817, 58575, 78156, 117294, 234659};
   private static final short[] sinTable = new short[]{0, 71, 142, 214, 285, 357, 428, 499, 570, 641, 711, 781, 851, 921, 990, 1060, 1128, 1197, 1265, 1333, 1400, 1468, 1534, 1600, 1665, 1730, 1795, 1859, 1922, 1985, 2048, 2109, 2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577, 2632, 2686, 2740, 2793, 2845, 2896, 2946, 2995, 3043, 3091, 3137, 3183, 3227, 3271, 3313, 3355, 3395, 3434, 3473, 3510, 3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823, 3849, 3872, 3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020, 4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090, 4093, 4095, 4096};

   // Radians are fixed point with 4096 as 1.0 (12868 is about pi).
   public static int toRadians(int degrees) {
      int radians = degrees * 12868 / 180;
      return radians;
   }

   public static int sin(int radians) {
      int remainder = 0;

      // Negative angles are raised by full turns, and angles above one turn are reduced modulo
      // 25736.
      while(radians < 0) {
         radians += 25736;
      }

      if (radians > 25736) {
         radians %= 25736;
      }

      // radians*10/714 gives whole degrees and the remainder gives tenths. toRadians(30) is 2144,
      // which gives i = 30 and remainder 0, so sin returns sinTable[30], which is 2048.
      int i = radians * 10 / 714;
      if (radians != 0 && radians != 6434 && radians != 12868 && radians != 19302 && radians != 25736) {
         remainder = radians * 100 / 714 - i * 10;
      }

      if (i <= 90) {
         return interpolate(i, remainder);
      } else if (i <= 180) {
         return interpolate(180 - i, remainder);
      } else {
         // Degrees 181 to 270 use i - 180 and degrees above 270 use 360 - i, both negated.
         return i <= 270 ? -interpolate(i - 180, remainder) : -interpolate(360 - i, remainder);
      }
   }

   public static int cos(int radians) {
      int cosRadians = radians + 6435;
      return sin(cosRadians);
   }

   private static int interpolate(int index, int fraction) {
      // The gap to the next entry is divided by 10 before it is multiplied by the tenths, and
      // index 90 returns the table value alone.
      return fraction > 0 && fraction < 10 && index < 90 ? sinTable[index] + (sinTable[index + 1] - sinTable[index]) / 10 * fraction : sinTable[index];
   }

   public static int angleBetween(int x1, int y1, int x2, int y2) {
      int dx = x2 - x1;
      int dy = y2 - y1;
      int returnDegrees = 0;
      int left = 0;
      int right = tanTable.length - 1;
      int center = (right + left) / 2;
      if (dx == 0) {
         returnDegrees = dy > 0 ? 90 : 270;
      } else if (dy == 0) {
         returnDegrees = dx > 0 ? 0 : 180;
      } else if (Math.abs(dx) == Math.abs(dy)) {
         if (dx > 0) {
            returnDegrees = dy > 0 ? 45 : 315;
         } else {
            returnDegrees = dy > 0 ? 135 : 225;
         }
      } else {
         // dx 10 and dy 5 give a ratio of 2048, and the search below settles on left = 26, giving
         // 26 degrees.
         int tan = (Math.abs(dy) << 12) / Math.abs(dx);
         int index = 0;

         // binary search of the tangent table for the angle in degrees
         while(left < center) {
            if (tan < tanTable[center]) {
               right = center;
               center = (left + right) / 2;
            } else {
               left = center;
               center = (center + right) / 2;
            }
         }

         index = left;
         // Folds the first-quadrant angle into the quadrant set by the signs; a positive dy gives
         // 1 to 179 degrees and a negative dy gives 181 to 359.
         if (dx > 0) {
            returnDegrees = dy > 0 ? index : 360 - index;
         } else {
            returnDegrees = dy > 0 ? 180 - index : index + 180;
         }
      }

      return returnDegrees;
   }
}
