/*
 * Loads SWT images from files and scales them. Each returned Image is a new native resource for
 * the caller to dispose. getImageByReSize chains loading and scaling and disposes the full-size
 * image itself.
 */
package cn.fendatia.shouyinbao.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class ResourceManager {
	/**
	 * 通过相对路径顺序查询图片
	 * @param display swt display
	 * @param filePath 相对文件路径
	 * @return image
	 * @throws Exception exception
	 */
	public static Image getImage(Display display, String filePath) throws Exception {
		try {
			// Takes the classpath root and strips a trailing /bin/, so /app/bin/ becomes /app.
			// filePath needs its own leading slash, as in /app plus /img/a.png.
			String path = ResourceManager.class.getResource("/").toURI().getPath();
			if(path.endsWith("/bin/")){
				path = path.substring(0,path.length()-"/bin/".length());
			}
			File file = new File(path + filePath);
			try (InputStream inputStream = new FileInputStream(file)) {
				System.out.println(path);
				Image image = new Image(null, new ImageData(inputStream));
				return image;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including a missing file, is rethrown as one plain Exception with the
			// same message.
			throw new Exception("File Not Found");
		}
	}

	public static Image getImage(String filePath) throws Exception {
		Image image = null;
		try {
			ImageLoader imageLoader = new ImageLoader();
			// Only the first frame is used, so a multi-frame file yields its first image.
			ImageData[] imageDatas = imageLoader.load(filePath);
			image = new Image(null, imageDatas[0]);
			return image;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("File Not Found");
		}
	}

	public static Image resize(Image src, int width, int height) {
		Image scaled = new Image(Display.getDefault(), width, height);
		GC gc = new GC(scaled);
		try {
			gc.setAdvanced(true);
			gc.setAntialias(SWT.ON);
			gc.setInterpolation(SWT.HIGH);
			// The whole source is stretched to width x height, so the aspect ratio is kept only if
			// the caller passes matching sizes.
			gc.drawImage(src, 0, 0, src.getBounds().width, src.getBounds().height, 0, 0, width, height);
		} finally {
			// The GC is disposed even if drawing fails; the scaled image belongs to the caller.
			gc.dispose();
		}
		return scaled;
	}

	private Image resize(Image src, float zoom) {
		Rectangle bounds = src.getBounds();
		bounds.width *= zoom;
		bounds.height *= zoom;
		return resize(src, bounds.width, bounds.height);
	}

	public static Image getImageByReSize(String path, int width, int height) throws Exception {
		Image image = getImage(path);
		try {
			return resize(image, width, height);
		} finally {
			// The loaded image is disposed whether or not scaling succeeds; only the scaled copy
			// is returned.
			image.dispose();
		}
	}
}
