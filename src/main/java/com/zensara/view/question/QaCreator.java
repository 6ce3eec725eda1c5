package com.zensara.view.question;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Bundle;

import com.zensara.database.base.EasyRoteBaseDef.QType;
import com.zensara.database.krecord.Krecord;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.krecord.KrecordModel;

/**
 * Makes the question view for a question type and fills it with a record. Question types: 0
 * normal, 1 picture, 4 recite, 6 listening, 13 listening choice, 14 listening picture choice,
 * 15 picture choice, 16 choice.
 */
public class QaCreator {
	private static QaCreator mInstance;

	public static QaCreator instance() {
		if (mInstance == null) {
			mInstance = new QaCreator();
		}
		return mInstance;
	}

	public QaView createQa(Context ctx, int qtype, int displayType) {
		switch (qtype) {
		case QType.NORMAL:
			return new QaNormalView(ctx, qtype, displayType);
		case 1:
			return new QaPicView(ctx, qtype, displayType);
		case QType.RECITE:
			return new QaReciteView(ctx, qtype, displayType);
		case QType.LISTENING:
		case QType.LISTENING_CHOICE:
		case QType.LISTENING_CHOICE_PIC:
			return new QaAudioView(ctx, qtype, displayType);
		case QType.EXAM_CHOICE_PIC:
		case QType.CHOICE:
			return new QaExamChoiceView(ctx, qtype, displayType);
		// Unknown types still get a view, so this never returns null.
		default:
			return new UnKnownQuestion(ctx, qtype, displayType);
		}
	}

	/**
	 * extra: the sibling sentences of a recite question, or the candidates of a choice question;
	 * args: "atoq", "qa_as_a", "r_a" (right answer), "u_a" (user's answer). Both may be null.
	 */
	public void resetQuestionWithData(QaView qa, Krecord k, List<Krecord> extra, Bundle args) {
		// The record goes in first. The flags, extras and speech setting follow, and render()
		// comes last so it draws with all of them.
		qa.initWithKrecord(k);
		// Missing keys take the defaults: false for both flags, -1 for both answers.
		Bundle a = (args == null) ? new Bundle() : args;
		qa.setAtoq(a.getBoolean("atoq", false));
		qa.setQaasa(a.getBoolean("qa_as_a", false));
		qa.setRightAnswer(a.getInt("r_a", -1));
		qa.setUserAnswer(a.getInt("u_a", -1));
		List<Krecord> list = (extra == null) ? new ArrayList<Krecord>() : extra;
		// Only these three view kinds use the extra list; other views ignore it.
		if (qa instanceof QaReciteView) {
			((QaReciteView) qa).setPrompts(list);
		} else if (qa instanceof QaExamChoiceView) {
			((QaExamChoiceView) qa).setCandidate(list);
		} else if (qa instanceof QaAudioView) {
			((QaAudioView) qa).setCandidate(list);
		}
		// Speech is offered only for records of a language kbase.
		qa.setCanSpeak(KbaseModel.instance().isLanguage(KrecordModel.instance().getKbiid(k)));
		qa.render();
	}
}
