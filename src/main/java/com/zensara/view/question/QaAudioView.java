/*
 * Question and answer view for audio records. The display type picks the layout: 1 for the list
 * layout, 7 for the play layout, anything else for the default. render fills an audio widget, a
 * spelling widget, a choice widget and the answer panel from the current record. Each widget is
 * looked up by id, so a layout without one skips that part. Answer indexes pass through to the
 * choice widget when it exists. showAnswer passes the reveal on to the visible widgets.
 */
package com.zensara.view.question;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.zensara.database.base.EasyRoteBaseDef.QType;
import com.zensara.database.kbase.Kbase;
import com.zensara.database.krecord.Krecord;
import com.zensara.ercet.QapAudioWidget;
import com.zensara.ercet.QapChoiceWidget;
import com.zensara.ercet.R;
import com.zensara.ercet.SpellingWidget;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.pref.Pref;
import com.zensara.theme.Theme;

import java.util.ArrayList;
import java.util.List;

/**
 * QA template for recorded audio question and mp3 answer
 */

@SuppressLint({ "HandlerLeak", "ViewConstructor" })
public class QaAudioView extends QaView implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    // Knowledge base id whose ranks are in m_ranks. It stays 0 until resetRank finds a non-zero
    // id.
    private int mKbiid = 0;
    // Passed to the choice widget at render time, so setCandidate must be called before render.
    private List<Krecord> mCandidates;
    // Rank ids of the current knowledge base, followed by -1.
    private List<Integer> m_ranks;
    private QapAudioWidget mAudioWidget;
    private QapChoiceWidget mChoiceWidget;

    public QaAudioView(Context context, int type, int displayType) {
        super(context, type, displayType);

        if (getDtype() == 1) {
            mRootView = LayoutInflater.from(context).inflate(R.layout.qa_audio_list, null);
        } else if (getDtype() == 7) {
            mRootView = LayoutInflater.from(context).inflate(R.layout.qa_audio_play, null);
        } else {
            mRootView = LayoutInflater.from(context).inflate(R.layout.qa_audio, null);
        }

        Theme.stylizeView(this);
    }

    // The audio widget has its own release, which the base class does not reach.
    @Override
    public void release() {
        super.release();
        if (mAudioWidget != null) {
            mAudioWidget.release();
        }
    }

    public void stop() {
        if (mAudioWidget != null) {
            mAudioWidget.stop();
        }
    }

    // True if the base class says so or the whole answer is one audio tag ending in .mp3. For
    // example "[[audio(a.mp3)]]" matches, but "hear [[audio(a.mp3)]]" does not, because matches
    // needs the full string.
    @Override
    public boolean getAtoq() {
        boolean atoq = super.getAtoq();

        if (!atoq) {
            // if the answer is an audio, the question automatically becomes an
            // answer
            Krecord krecord = getKrecord();
            if (krecord.answer != null && krecord.answer.length() > 0) {
                atoq = krecord.answer.matches("\\[\\[audio\\(.*\\.mp3\\)\\]\\]");
            }
        }

        return atoq;
    }

    public void setCandidate(final List<Krecord> cands) {
        mCandidates = cands;
    }

    @Override
    public void setRightAnswer(int aRight) {
        super.setRightAnswer(aRight);
        if (mChoiceWidget != null) {
            mChoiceWidget.setRightAnswer(aRight);
        }
    }

    // Whenever the choice widget exists, even if hidden, its value replaces the base value.
    @Override
    public int getRightAnswer() {
        int aRight = super.getRightAnswer();

        if (mChoiceWidget != null) {
            aRight = mChoiceWidget.getRightAnswer();
        }

        return aRight;
    }

    @Override
    public void setUserAnswer(int aIndex) {
        super.setUserAnswer(aIndex);
        if (mChoiceWidget != null) {
            mChoiceWidget.setUserAnswer(aIndex);
        }
    }

    @Override
    public int getUserAnswer() {
        int aIndex = super.getUserAnswer();

        if (mChoiceWidget != null) {
            aIndex = mChoiceWidget.getUserAnswer();
        }

        return aIndex;
    }

    // resetRank runs first. The audio, spelling and choice widgets each read getAtoq and getQtype,
    // and the answer text is filled last.
    @Override
    public void render() {
        super.render();
        Krecord krecord = getKrecord();

        resetRank(krecord);
        renderAudioWidget(krecord);
        renderSpellingWidget(krecord);
        renderChoiceWidget(krecord);
        renderAnswer(krecord);
    }

    private void renderAudioWidget(Krecord krecord) {
        mAudioWidget = (QapAudioWidget) findViewById(R.id.audio_widget);

        if (mAudioWidget != null) {
            mAudioWidget.setKrecord(krecord);
            mAudioWidget.setDtype(getDtype());
            mAudioWidget.setQtype(getQtype());
            mAudioWidget.setAtoq(getAtoq());

            int kbiid = KrecordModel.instance().getKbiid(krecord);
            Kbase.KBASE_TYPE kbType = KbaseModel.instance().getKbaseTypeById(kbiid);

            if (kbType == Kbase.KBASE_TYPE.KBASE_TYPE_VOCABULARY) {
                String subtitle = "";
                // Shows notes1 in square brackets with &nbsp; turned into spaces, so "a&nbsp;b"
                // becomes "[a b]". notes1 must not be null here.
                if (krecord.notes1.length() > 0) {
                    subtitle = String.format("[%s]", krecord.notes1.replace("&nbsp;", " "));
                }
                mAudioWidget.setTitles(krecord.question, subtitle);
                mAudioWidget.setSubtitleTypeface(mFace);
            } else {
                mAudioWidget.setTitles("", "");
            }

            mAudioWidget.setQaListener(getQaListener());
            mAudioWidget.render();
        }
    }

    private void renderChoiceWidget(Krecord krecord) {
        mChoiceWidget = (QapChoiceWidget) findViewById(R.id.choice_widget);

        if (mChoiceWidget != null) {
            boolean bShow = false;
            int qtype = getQtype();
            // Only the two listening-choice question types show the widget. Any other type hides
            // it.
            if (qtype == QType.LISTENING_CHOICE || qtype == QType.LISTENING_CHOICE_PIC) { // multiple choice mode
                bShow = true;
            }

            if (bShow) {
                mChoiceWidget.setVisibility(View.VISIBLE);
                mChoiceWidget.setKrecord(krecord);
                mChoiceWidget.setCandidate(mCandidates);
                mChoiceWidget.setDtype(getDtype());
                mChoiceWidget.setQtype(getQtype());
                mChoiceWidget.setAtoq(getAtoq());
                mChoiceWidget.setQaListener(getQaListener());
                mChoiceWidget.render();
            } else {
                mChoiceWidget.setVisibility(View.GONE);
            }
        }
    }

    // Branches on the record's own qtype, not getQtype. Listening puts the answer, a blank line,
    // then the question. Normal oral puts the question first. Normal vocabulary puts question and
    // answer on separate lines with larger text and 1.5 line spacing. Any other case shows the
    // answer alone.
    private void renderAnswer(Krecord krecord) {
        if (mAnswerPanel != null) {
            String aString = krecord.answer;

            if (krecord.qtype == QType.LISTENING) {
                aString = krecord.answer + "\n\n" + krecord.question;
                mAnswerPanel.setGravity(Gravity.LEFT);
            } else if (krecord.qtype == QType.NORMAL) {
                int kbiid = KrecordModel.instance().getKbiid(krecord);
                Kbase.KBASE_TYPE kbType = KbaseModel.instance().getKbaseTypeById(kbiid);

                // oral
                if (kbType == Kbase.KBASE_TYPE.KBASE_TYPE_ORAL) {
                    aString = krecord.question + "\n\n" + krecord.answer;
                    mAnswerPanel.setGravity(Gravity.LEFT);
                }
                // vocabulary
                if (kbType == Kbase.KBASE_TYPE.KBASE_TYPE_VOCABULARY) {
                    aString = krecord.question + "\n" + krecord.answer;
                    mAnswerPanel.setGravity(Gravity.LEFT);
                    mAnswerPanel.setLineSpacing(0, (float) 1.5);
                    mAnswerPanel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(R.dimen.textsize_large));
                }
            }
            mAnswerPanel.setText(aString);
            // The play layout reapplies the theme and then overrides colour and size.
            // setTextSize(float) uses sp, so a scale of 1.5 gives 27 sp.
            if (getDtype() == 7) {
                applyTheme();
                if (mAnswerPanel != null) {
                    mAnswerPanel.setTextColor(mAnswerColor);
                    mAnswerPanel.setTextSize(18 * mTextScale);
                }
            }
        }

    }

    // Shown only for vocabulary knowledge bases with question type NORMAL or LISTENING. Any other
    // case hides it.
    private void renderSpellingWidget(Krecord krecord) {
        SpellingWidget vWidget = (SpellingWidget) findViewById(R.id.spelling_widget);

        if (vWidget != null) {
            boolean bShow;

            // we only show spelling widget for vocabulary recognition
            int kbiid = KrecordModel.instance().getKbiid(krecord);
            Kbase.KBASE_TYPE kbType = KbaseModel.instance().getKbaseTypeById(kbiid);
            bShow = (kbType == Kbase.KBASE_TYPE.KBASE_TYPE_VOCABULARY ? true : false);
            if (bShow) {
                int qtype = getQtype();
                bShow = (qtype == QType.NORMAL || qtype == QType.LISTENING);
            }

            if (!bShow) {
                vWidget.setVisibility(View.GONE);
            } else {
                vWidget.setVisibility(View.VISIBLE);
                String qString = krecord.question;
                String aString = krecord.answer;
                boolean isAtoq = getAtoq();
                // When the answer acts as the question, the learner spells the simplified answer
                // instead of the question.
                if (isAtoq) {
                    // swap question and answer
                    qString = aString;
                    qString = QaView.simplifyAnswer(qString, false, "");
                }

                vWidget.setText(qString, false);
                // The listener is attached once and reused on later renders. It reads
                // getQaListener at each callback, so it sees the current listener. A correct entry
                // reveals the answer, and a wrong one reports onAnswerDone(false, null).
                if (vWidget.getListener() == null) {
                    vWidget.setListener(new SpellingWidget.OnInputDoneListener() {

                        @Override
                        public void onInputDone(boolean correct) {
                            QaListener aListener = getQaListener();

                            if (correct) {
                                QaAudioView.this.showAnswer(true, false, false);
                            } else {
                                aListener.onAnswerDone(correct, null);
                            }
                        }
                    });
                }
            }
        }
    }

    // INVISIBLE keeps the panel's space when hidden. The base class always gets forceSpeak false,
    // so only the choice widget and, for vocabulary, the audio widget receive the real forceSpeak
    // value.
    @Override
    public void showAnswer(boolean bShow, boolean short_answer, boolean forceSpeak) {
        if (bShow) {
            mAnswerPanel.setVisibility(View.VISIBLE);
        } else {
            mAnswerPanel.setVisibility(View.INVISIBLE);
        }

        super.showAnswer(bShow, short_answer, false);
        SpellingWidget vWidget = (SpellingWidget) findViewById(R.id.spelling_widget);
        if (vWidget != null && vWidget.getVisibility() == View.VISIBLE) {
            vWidget.showAnswer(bShow);
        }
        // Looked up again because showAnswer can run without a render having set the field.
        mChoiceWidget = (QapChoiceWidget) findViewById(R.id.choice_widget);
        if (mChoiceWidget != null && mChoiceWidget.getVisibility() == View.VISIBLE) {
            mChoiceWidget.showAnswer(bShow, short_answer, forceSpeak);
        }

        if (mAudioWidget != null) {
            int kbiid = KrecordModel.instance().getKbiid(getKrecord());
            Kbase.KBASE_TYPE kbType = KbaseModel.instance().getKbaseTypeById(kbiid);

            if (kbType == Kbase.KBASE_TYPE.KBASE_TYPE_VOCABULARY) {
                mAudioWidget.showAnswer(bShow, short_answer, forceSpeak);
            }
        }
    }

    // Stores the auto-speak setting. It then shifts the toggle's padding: on puts the dimension
    // offset on the left, off puts it on the right.
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Pref.instance().setAutoSpeak(isChecked);

        if (isChecked) {
            int nOff = (int) getResources().getDimension(R.dimen.learn_toggle_on);
            buttonView.setPadding(nOff, 5, 5, 5);
        } else {
            int nOff = (int) getResources().getDimension(R.dimen.learn_toggle_off);
            buttonView.setPadding(5, 5, nOff, 5);
        }
    }

    // Rebuilds only when the knowledge base id changes, and an id of 0 keeps the old list. If the
    // knowledge base is not found, the list is left empty without the trailing -1.
    private void resetRank(Krecord krecord) {
        int kbaseId = KrecordModel.instance().getKbiid(krecord);

        if (kbaseId == 0) {
            return;
        }

        // get rank list
        if (mKbiid != kbaseId) {
            mKbiid = kbaseId;

            Kbase kbase = KbaseModel.instance().getKbase(mKbiid);
            m_ranks = new ArrayList<Integer>();
            if (kbase != null) {
                for (int j = 0; j < kbase.ranks.size(); j++) {
                    m_ranks.add((Integer) kbase.ranks.get(j).id);
                }

                // all rank
                m_ranks.add(-1);
            }
        }
    }

    // Click handling is left to the base class.
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
};
