package app.movie.task;

import com.obnevex.vizmato.services.VZMovieMakerService;

public class MovieSettingsApplier {

    private String movieTitle;
    private String movieSubtitle;
    private String movieCredits;

    public void setTitle(String title) {
        this.movieTitle = title;
    }

    public void setSubtitle(String subtitle) {
        this.movieSubtitle = subtitle;
    }

    public void setCredits(String credits) {
        this.movieCredits = credits;
    }

    /**
     * The movie params are reset before the names are applied. The title goes to setAspectRatio,
     * the subtitle to setTitle, the credits to setDuration. Unset fields pass null.
     */
    public void applyTo(VZMovieMakerService wrapperVZMovieMakerService) {
        try {
            wrapperVZMovieMakerService.resetMovieParams();
            wrapperVZMovieMakerService.setAspectRatio(movieTitle);
            wrapperVZMovieMakerService.setTitle(movieSubtitle);
            wrapperVZMovieMakerService.setDuration(movieCredits);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
