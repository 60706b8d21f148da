package com.rensavia.pickmystyle.models;

import java.io.Serializable;

/**
 * A composed post on its way to the back end: the final image file, the caption and the number
 * of styles in the image.
 */
public class PostToUpload implements Serializable {
    private String imagePath;
    private String question;
    private int numberOfStyles;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getNumberOfStyles() {
        return numberOfStyles;
    }

    public void setNumberOfStyles(int numberOfStyles) {
        this.numberOfStyles = numberOfStyles;
    }
}
