/*
 * Plain mutable record of image size, bytes per pixel and images per file.
 */
package calmeZo;

 public  class Metadata {

    public int width;
    public int height;
    public int imgPerFile;
    public int imageSizeBytes;
    public int bytesPerPixel;

}
