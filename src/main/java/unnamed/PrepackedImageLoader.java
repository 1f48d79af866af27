/*
 * Seeds caches from bundled assets. It reads prepacked/prepacked.json whole, parses it into games
 * and stores the raw bytes as the default game list. Then it copies each game's
 * prepacked/image/<gameId>.jpg into the image loader's disk cache under the URL key the display
 * helpers build, so those images show without a download. ImageLoader must be initialized first.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PrepackedImageLoader implements IoUtils.CopyListener
{

  private Context context;

  public PrepackedImageLoader(Context context)
  {
    this.context = context;
  }

  public void loadPrepackedImages()
  {
    ByteArrayOutputStream baos = null;
    InputStream is = null;
    try
    {
      is = context.getAssets().open("prepacked/prepacked.json");
      baos = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024 * 20];
      int len = 0;
      while ((len = is.read(buffer, 0, buffer.length)) != -1)
      {
        baos.write(buffer, 0, len);
      }
      byte[] games = baos.toByteArray();

      List<GameInfo> gameInfos = GameListRequest.parseGamesBytes(games);

      // Parsing runs first, so malformed JSON throws before anything is cached.
      GameListRequest.cacheGamesDefault(games);

      is.close();
      baos.close();

      for (GameInfo info : gameInfos)
      {
        is = context.getAssets().open("prepacked/image/" + info.getGameId() + ".jpg");

        ImageLoader.getInstance().getDiskCache()
            .save(ServerConfig.getPhotoDomain() + info.getAvatar().replace("__", "0"), is, this);
        is.close();

      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (is != null)
      {
        try
        {
          is.close();
        }
        catch (IOException e)
        {
        }
      }
      if (baos != null)
      {
        try
        {
          baos.close();
        }
        catch (Exception e)
        {
        }
      }
    }

  }

  @Override
  public boolean onBytesCopied(int current, int total)
  {
    return true;
  }

}
