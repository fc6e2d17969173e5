package aereo.gui.principal;

import static org.junit.Assert.*;

import aereo.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.BeforeClass;
import org.junit.Test;

import sms.soap.Config;

public class FormulariosTest {
	static Display display = Display.getDefault();
	static Throwable falla;

	@BeforeClass
	public static void privados() {
		if (!new File("conf/privados.xml").exists())
			new Config(Util.getPATH()).creaPrivados("agente1", "clave1");
	}

	/** Principal.main(args) in modo; accion runs in its window once drawn, then the window closes. */
	public static void enPrincipal(String modo, String[] args, Consumer<Shell> accion) throws Throwable {
		falla = null;
		display.timerExec(500, new Runnable() {
			int vueltas;
			public void run() {
				Shell s = null;
				for (Shell x : display.getShells())
					if (x.getData() instanceof Principal && x.isVisible()) s = x;
				if (s == null || vueltas++ < 3) {
					display.timerExec(300, this);
					return;
				}
				try { accion.accept(s); } catch (Throwable t) { falla = t; }
				Principal.setTramitados(true);
				s.close();
			}
		});
		Principal.setModo(modo);
		Principal.main(args);
		if (falla != null) throw falla;
	}

	public static List<Widget> todos(Composite c, List<Widget> l) {
		for (Control h : c.getChildren()) {
			l.add(h);
			if (h instanceof TabFolder) for (TabItem t : ((TabFolder) h).getItems()) l.add(t);
			if (h instanceof Composite) todos((Composite) h, l);
		}
		return l;
	}

	static void arbol(Composite c, String sangria) {
		for (Control h : c.getChildren()) {
			String t = h instanceof Button ? ((Button) h).getText() + " img=" + (((Button) h).getImage() != null)
				: h instanceof Group ? ((Group) h).getText() : h instanceof Label ? ((Label) h).getText()
				: h instanceof Text ? ((Text) h).getText() : h instanceof Combo ? ((Combo) h).getText()
				: h instanceof TabFolder ? ((TabFolder) h).getItem(0).getText() : "";
			System.out.println(sangria + h.getClass().getSimpleName() + " " + h.getBounds() + " vis=" + h.isVisible() + " bg=" + (h.getBackgroundImage() != null) + " " + t);
			if (h instanceof Composite) arbol((Composite) h, sangria + "  ");
		}
	}

	@Test
	public void sonda() throws Throwable {
		for (String m : new String[] {"peldatra", "ga"})
			enPrincipal(m, new String[] {"1"}, s -> {
				System.out.println(s.getBounds() + " " + s.getClientArea() + " " + s.getSize());
				for (Control c : s.getChildren()) System.out.println(c + " " + c.getBounds());
				try { Process p = Runtime.getRuntime().exec(new String[] {"sh", "-c", "xwininfo -root -tree | grep -v '1x1'"}); System.out.println(new String(p.getInputStream().readAllBytes())); } catch (Exception e) {}
				try { Runtime.getRuntime().exec(new String[] {"import", "-window", "root", "/tmp/jobs-" + s.getText().length() + ".png"}).waitFor(); } catch (Exception e) {}
			});
	}
}
