/*
 * Callback contract through which an implementer receives the play and pause buttons, the station
 * and song text views, and the album-art view.
 */
package marcio.com.br.radiolove;

import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public interface ControleListener {

    void enableBotaoPlay(ImageButton play);
    void enableBotaoPause(ImageButton pause);
    void setTextViewNomeRadio(TextView textView);
    void setTextViewNomeMusica(TextView textView);
    void setArteAlbum(SimpleDraweeView simpleDraweeView);

}
