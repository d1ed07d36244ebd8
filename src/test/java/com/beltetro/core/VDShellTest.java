/*
 * Checks VDShell and VDVector as Swing tree nodes through DefaultTreeModel. Only entries that pass
 * the shell's or a vector's filter count as model children, yet inserts and removals still reach
 * the underlying lists. A second test groups a vector's cells and finds them by a key built from
 * group and external number.
 */
package com.beltetro.core;

import static org.junit.Assert.*;

import java.util.Enumeration;

import javax.swing.tree.DefaultTreeModel;

import org.junit.Test;

public class VDShellTest {

	static VDSimpleCell cell(String name, int number) {
		VDSimpleCell cell = new VDSimpleCell();
		cell.setName(name);
		cell.setExternalNo(number);
		return cell;
	}

	@Test
	public void treeModelWalksTheFilteredShell() {
		VDShell shell = new VDShell("root", null, 16, 8, -1, 0, 0, 0);
		shell.addUniVector(null, "a", 1);
		// The vector added with 0 stays in the shell but is not a model child, so b sits at shell
		// index 2 and at model index 1.
		shell.addUniVector(null, "hidden", 0);
		shell.addUniVector(null, "b", 2);
		VDVector a = shell.getVDVector(0), b = shell.getVDVector(2);
		DefaultTreeModel model = new DefaultTreeModel(shell);
		assertEquals(2, model.getChildCount(shell));
		assertSame(b, model.getChild(shell, 1));
		assertEquals(1, model.getIndexOfChild(shell, b));

		Enumeration<?> children = shell.children();
		assertTrue(children.hasMoreElements());
		// Asking twice does not advance the enumeration.
		assertTrue(children.hasMoreElements());
		assertSame(a, children.nextElement());
		assertSame(b, children.nextElement());
		assertFalse(children.hasMoreElements());

		VDSimpleCell x = cell("x", 5), y = cell("y", 6), z = cell("z", 7);
		model.insertNodeInto(x, b, 0);
		model.insertNodeInto(z, b, 1);
		// Inserting y at 1 pushes z to 2.
		model.insertNodeInto(y, b, 1);
		assertSame(b, x.getParent());
		assertEquals(3, model.getChildCount(b));
		assertSame(z, model.getChild(b, 2));
		Enumeration<?> cells = b.children();
		assertSame(x, cells.nextElement());
		assertSame(y, cells.nextElement());

		b.setUniFilter(new UniFilter() {
			public boolean isAccepted(Object o) {
				return o != y;
			}
		});
		// With y filtered out, z moves from model index 2 to 1.
		assertSame(z, model.getChild(b, 1));
		assertEquals(1, model.getIndexOfChild(b, z));
		model.removeNodeFromParent(z);
		assertNull(z.getParent());
		// Removal clears z's parent, and the hidden y remains in base.
		assertEquals("[x, y]", b.base.toString());

		VDVector c = new VDVector(new UniVector(), "c", null, 3, 0);
		model.insertNodeInto(c, shell, 1);
		assertSame(c, model.getChild(shell, 1));
		assertSame(b, model.getChild(shell, 2));
		model.removeNodeFromParent(c);
		assertSame(b, model.getChild(shell, 1));
		// Inserted at model index 2, c lands after b rather than before it.
		model.insertNodeInto(c, shell, 2);
		assertSame(c, model.getChild(shell, 2));
	}

	@Test
	public void siblingSearchByGroupAndNumber() {
		VDShell shell = new VDShell("root", null, 16, 8, -1, 0, 0, 0);
		shell.addUniVector(null, "a", 1);
		VDVector a = shell.getVDVector(0);
		a.insert(cell("x", 5), 0);
		a.insert(cell("y", 9), 1);
		shell.setGroupNo(-1, 0, 0, 3);
		shell.initSiblingSearch(-1, 0, 0);
		// The key packs group 3 above bit 32 and the external number below: (3 << 32) | 5 =
		// 12884901893. A bare 5 or 7 carries no group and finds nothing.
		assertEquals("x", shell.findSibling((3L << 32) | 5).toString());
		assertEquals("y", shell.findSibling((3L << 32) | 9).toString());
		assertNull(shell.findSibling(7));
		assertNull(shell.findSibling(5));
	}
}
