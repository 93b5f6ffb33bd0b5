/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package marcio.com.br.radiolove;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="marcio.com.br.radiolove.permission.C2D_MESSAGE";
  }
}
