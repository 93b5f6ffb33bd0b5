/*
 * Keeps favorite stations as small text files in a favoritos folder under the app's internal files
 * directory, one file per station, named by the station name. addFavoritos writes five lines
 * (name, bitrate, address, logo URL, format), and getFavoritos reads every file back as a list of
 * lines. removeFavorito deletes a favorite by name, and verificarFavorito checks whether one
 * exists. Errors are logged and not thrown to callers.
 */
package marcio.com.br.radiolove.extras;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Scanner;

public class Favoritos {
    private static final String nomePasta = "favoritos";

    public static void addFavoritos(Context contexto, String nome, String bitrate, String endereco, String logoURL, String formato) {

        try {
            File pasta = new File(contexto.getFilesDir(), nomePasta);

            // mkdir creates just this one level, which is enough because getFilesDir is its
            // parent.
            if (!pasta.exists())
                pasta.mkdir();

            // The station name doubles as the file name, so there is at most one favorite per
            // name.
            File file = new File(pasta, nome);

            // Rejects names whose canonical path leaves the folder or nests below it, such as
            // "../x" or "a/b".
            if (!estaNaPasta(pasta, file))
                throw new IOException("Nome de arquivo invalido: " + nome);

            if (!file.exists())
                file.createNewFile();

            // PrintStream truncates an existing file, so saving the same name again replaces the
            // earlier five lines.
            PrintStream ps = new PrintStream(file);
            ps.println(nome);
            ps.println(bitrate);
            ps.println(endereco);
            ps.println(logoURL);
            ps.println(formato);
            ps.flush();
            ps.close();
        } catch (Exception e) {
            Log.e("amdmlm", "" + e);
        }
    }

    public static ArrayList<ArrayList<String>> getFavoritos(Context contexto) {
        ArrayList<ArrayList<String>> retorno = new ArrayList<ArrayList<String>>();
        try {
            File pasta = new File(contexto.getFilesDir(), nomePasta);

            if (pasta.exists()) {
                // listFiles gives no fixed order, so favorites come back in whatever order the
                // file system lists them.
                File[] arquivos = pasta.listFiles();
                for (int i = 0; i < arquivos.length; i++) {
                    ArrayList<String> linhas = new ArrayList<>();
                    Scanner ler;

                    ler = new Scanner(arquivos[i]);

                    // hasNext looks for a token, so reading stops once only whitespace remains; a
                    // file whose last fields are empty yields fewer than five entries.
                    while (ler.hasNext()) {
                        linhas.add(ler.nextLine());
                    }
                    ler.close();
                    retorno.add(linhas);
                }
            }

        } catch (Exception e) {
            Log.e("amdmlm", "" + e);
        }
        return retorno;
    }

    /**
     * Returns true only if the name resolves to a file directly inside the folder that existed
     * when delete was called.
     */
    public static boolean removeFavorito(Context contexto, String nome) {
        File pasta = new File(contexto.getFilesDir(), nomePasta);
        try {
            if (pasta.exists()) {
                Log.e("amdmlm", "ARQUIVO " + nome);
                File arquivo = new File(pasta, nome);
                if (estaNaPasta(pasta, arquivo) && arquivo.exists()) {

                    arquivo.delete();
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("amdmlm", "" + e);
        }

        return false;
    }

    /**
     * Scans the listed file names and compares them ignoring case, so "Love FM" matches a file
     * named "love fm"; a null context gives false.
     */
    public static boolean verificarFavorito(Context contexto, String nomeFM) {
        if (contexto != null) {
            File pasta = new File(contexto.getFilesDir(), nomePasta);
            try {
                if (pasta.exists()) {
                    File[] arquivos = pasta.listFiles();
                    for (int i = 0; i < arquivos.length; i++) {
                        String nomeArquivo = arquivos[i].getName();
                        if (nomeFM.equalsIgnoreCase(nomeArquivo)) {
                            return true;
                        }
                        Log.e("amdmlm","False");
                    }
                }
            } catch (Exception e) {
                Log.e("amdmlm", "" + e);
            }
        }
        return false;
    }

    /**
     * Canonical forms resolve "." and ".." segments and symbolic links before the parent is
     * compared; the IOException this can throw is caught by callers.
     */
    private static boolean estaNaPasta(File pasta, File arquivo) throws IOException {
        File pai = arquivo.getCanonicalFile().getParentFile();
        return pai != null && pai.equals(pasta.getCanonicalFile());
    }


}
