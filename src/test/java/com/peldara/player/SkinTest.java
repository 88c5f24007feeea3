package com.peldara.player;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.ImageIcon;

import org.junit.Test;

public class SkinTest {

	@Test
	public void everyImageIsLoadedFromTheBundledSkin() throws Exception {
		Skin.loadSkin(Skin.class.getClassLoader().getResourceAsStream("com/peldara/player/skin.zip"));
		int images = 0;
		for (Field f : Skin.class.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) && (f.getType() == ImageIcon.class || f.getType() == java.awt.Image.class)) {
				f.setAccessible(true);
				Object image = f.get(null);
				assertNotNull(f.getName(), image);
				int width = image instanceof ImageIcon ? ((ImageIcon) image).getIconWidth() : ((java.awt.Image) image).getWidth(null);
				assertTrue(f.getName(), width > 0);
				images++;
			}
		}
		assertEquals(54, images);
	}

	@Test
	public void aSkinThatFailsWithTheBundledOneMissingFailsOnce() throws Exception {
		// The program's classes loaded again, from a class path without the bundled skin.zip.
		URL classes = Skin.class.getProtectionDomain().getCodeSource().getLocation();
		ClassLoader withoutSkin = new URLClassLoader(new URL[] {classes}, SkinTest.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.startsWith("com.peldara.player."))
					return super.loadClass(name, resolve);
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					return c != null ? c : findClass(name);
				}
			}

			@Override
			public URL getResource(String name) {
				return name.endsWith("skin.zip") ? null : super.getResource(name);
			}
		};
		try {
			withoutSkin.loadClass(Skin.class.getName()).getMethod("loadSkin", InputStream.class).invoke(null, (InputStream) null);
			fail("loaded a skin from nothing");
		} catch (InvocationTargetException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof IOException);
		}
	}
}
