package com.zendavel.qvideo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** A TV show's Resume play starts from the beginning until one of its videos is played, then at the season and episode of the one played last. */
public class TVshowResumeJobTest extends BrowseJob {
    @Override
    String state() {
        return "id.2=Multimedia/papaya_show.mp4\nid.3=Multimedia/mango_movie.mp4\nnext.id=5\nm.2.vt=2\nm.2.tvshow=Harbor Tales\nm.2.season=1\n"
                + "m.3.vt=2\nm.3.tvshow=Harbor Tales\nm.3.season=2\nid.4=Multimedia/quince_clip.mp4\nm.4.vt=2\nm.4.tvshow=Harbor Tales\nm.4.season=2\n";
    }

    @Test
    public void resumePlayStartsAtTheEpisodePlayedLast() throws Exception {
        for (String name : new String[] {"papaya_show", "mango_movie", "quince_clip"}) {
            Files.write(new File(root, "Multimedia/" + name + ".mp4").toPath(), new byte[] {1});
        }
        menu(52);
        waitFor(() -> shown(main, "Harbor Tales") != null);
        click(shown(main, "Harbor Tales"));
        resume("Play from the beginning?");
        assertEquals("papaya_show", PlayJobBase.title(PlayJobBase.play(main)));
        // season 2 holds mango_movie and quince_clip (episodes 1 and 2 by name); each played part way is resumed
        for (String[] played : new String[][] {{"quince_clip", "4", "37", "2"}, {"mango_movie", "3", "42", "1"}}) {
            close();
            click(shown(main, String.format(main.getString(R.string.tv_show_season), "2")));
            waitFor(() -> shown(TVshowJobTest.page(main.getSupportFragmentManager()).getView(), played[0]) != null);
            PlayJobBase.tap(shown(TVshowJobTest.page(main.getSupportFragmentManager()).getView(), played[0]));
            PlayJobBase.videoView(PlayJobBase.play(main)).seekTo(Integer.parseInt(played[2]) * 1000);
            close();
            waitFor(() -> PlayJobBase.text(new File(root, ".nas-state.properties")).contains("m." + played[1] + ".progress=" + played[2]));
            resume("Continue watching season 2, episode " + played[3] + "?");
            for (int i = 0; i < 2; i++) { // the original file, this app's player
                waitFor(() -> PlayJobBase.confirm() != null);
                PlayJobBase.confirm().performClick();
            }
            waitFor(() -> main.getString(PlayJobBase.id(main, "resume_or_restart_play", "string")).equals(AppStart.message()));
            accept(); // the player's own question: resume where it stopped
            assertEquals(played[0], PlayJobBase.title(PlayJobBase.play(main)));
        }
    }

    /** The full-screen player down to the mini player, then closed. */
    void close() {
        main.onBackPressed();
        AppStart.find(main, "mini_player_close").performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the bars come back
    }

    /** More → Resume play asks the question; Yes. */
    void resume(String question) throws Exception {
        AppStart.more(main, "Resume play");
        waitFor(() -> question.equals(AppStart.message()));
        assertEquals(question, AppStart.message());
        accept();
    }
}
