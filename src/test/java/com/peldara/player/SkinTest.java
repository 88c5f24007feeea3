package com.peldara.player;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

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
}
