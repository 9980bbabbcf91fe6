/*
 * Builds a CheckWeb scene and passes the caller's forced flag through.
 */
package game.update;

import weldavan.game.scene.SBase;

import game.scene.newAlone.CheckWeb;

public class UpCheckWeb {

	public SBase check(boolean QiangZhi) {
		return new CheckWeb(QiangZhi);
	}

}
