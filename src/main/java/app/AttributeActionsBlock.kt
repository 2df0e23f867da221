/*
 * Builds this layer's action settings: a default-action entry for the Canvas key, and one
 * attachments action whose body is a Python script run inside QGIS. Both ids come from
 * ProjectWriter.layerId for this layer plus a fixed suffix, so the default-action value and the
 * action id share the same prefix. The script reads the feature's lg_attach value through a [% %]
 * expression placeholder and parses it as a JSON list of objects with a path key. It then shows a
 * scrollable grid in which each attachment gets a thumbnail and a button that opens the file.
 */
package app

import kotlin.jvm.internal.Lambda

/**
 * writeError must be a MapLayer at runtime, because invoke casts it before asking for the layer
 * id; any other VectorLayer makes the cast throw ClassCastException.
 */
internal class AttributeActionsBlock(
  private val extractor: NodeExtractor,
  private val writeError: VectorLayer,
  private val available: ProjectWriter
) : Lambda<Unit>(0), Function0<Unit> {
  override fun invoke() {
    // The value is the layer id with "-default-action" appended, so an id of "roads_1" gives
    // "roads_1-default-action".
    extractor.node("defaultAction",
        "value" to ProjectWriter.layerId(writeError as MapLayer, available) + "-default-action",
        "key" to "Canvas")
    // In the script, an empty value or "[]" only posts an info message and no window opens. Each
    // path is joined to the project file's directory, missing files are skipped with a warning,
    // and an entry without "path" raises an exception. Images (by guessed MIME type) are scaled to
    // 96x96 keeping aspect ratio, and other files show their system icon. Buttons are keyed by
    // file basename, so two attachments with the same basename share one dictionary entry and both
    // open the later path.
    extractor.node("actionsetting", "type" to "1",
        "shortTitle" to "Attachments",
        "action" to """from PyQt5.Qt import QWidget,QGridLayout,QPushButton,QLabel,QPixmap,QApplication
from PyQt5 import QtCore,QtWidgets
import os
from functools import partial
import json
import sys
from PyQt5.QtCore import QSize
import mimetypes
from builtins import print
from PyQt5.QtWidgets import QHBoxLayout,QScrollArea,QSizePolicy
from qgis.gui import QgsMessageBar
class AttachmentsGrid(QWidget):
 def __init__(self):
  super().__init__()
  self._initUI()
 def _initUI(self):
  projectDir=os.path.dirname(str(qgis.core.QgsProject.instance().fileName()))
  attachmentStr='[% lg_attach %]'
  if attachmentStr is None or len(attachmentStr)==0 or attachmentStr=='[]':
   qgis.utils.iface.messageBar().pushMessage("Info","No attachment",level=Qgis.Info,duration=2)
   return
  attachmentsJ=json.loads(attachmentStr)
  attachmentsP=self.getLocations(projectDir,attachmentsJ)
  sizePolicy=QSizePolicy(QSizePolicy.Preferred,QSizePolicy.Preferred)
  self.setSizePolicy(sizePolicy)
  hLayout=QHBoxLayout()
  scrollArea=QScrollArea()
  scrollAreaWidget=QWidget()
  grid=QGridLayout()
  scrollArea.setWidgetResizable(True)
  scrollArea.setWidget(scrollAreaWidget)
  scrollAreaWidget.setLayout(grid)
  hLayout.addWidget(scrollArea)
  self.setLayout(hLayout)
  self.attach_dict={}
  iconSize=(96,96)
  names=[]
  buttons=[]
  labels=[]
  if len(attachmentsP)==0:
   return
  for(num,attachm)in enumerate(attachmentsP):
   filename=os.path.basename(attachm)
   self.attach_dict[filename]=os.path.normpath(attachm)
   names.append(filename)
   buttons.append('button_'+str(num))
  for(position,name)in enumerate(names):
   path=self.attach_dict[name]
   fileInfo=QtCore.QFileInfo(path)
   iconProvider=IconProvider()
   icon=iconProvider.icon(fileInfo)
   if self.isImage(path):
    pixmap=QPixmap(self.attach_dict[name])
   else:
    pixmap=icon.pixmap(icon.actualSize(QSize(iconSize[0],iconSize[1])))
   label=QLabel()
   label.setPixmap(pixmap.scaled(iconSize[0],iconSize[1],QtCore.Qt.KeepAspectRatio))
   labels.append(label)
   button=QPushButton(name)
   buttons[position]=button
   button.setIcon(icon)
   self.my_connect(buttons[position].clicked,self.openfile,buttons[position].text())
   grid.addWidget(label,0,position,)
   grid.addWidget(button,1,position)
  self.move(300,150)
  self.setWindowTitle('Attachments')
  self.show()
 def openfile(self,name):
  os.startfile(self.attach_dict[name])
 def my_connect(self,signal,slot,key,):
  signal.connect(partial(slot,key))
 def getLocations(self,projectDir,attachmentsDic):
  paths=[]
  for attachment in attachmentsDic:
   if "path" not in attachment:
    qgis.utils.iface.messageBar().pushCritical("Error","Ooops, the attachments settins isn't valid")
    raise Exception("The json key 'path' doesn't exist in attachment json")
   path=os.path.join(projectDir,attachment['path'])
   if not os.path.exists(path):
    print('Can not find attachment in location: '+path)
    qgis.utils.iface.messageBar().pushMessage("Warning","Attachment doesn't exist, "+attachment['path'],level=Qgis.Warning,duration=4)
    continue
   paths.append(path)
  return paths
 def isImage(self,filePath):
  mimetype=mimetypes.guess_type(filePath,strict=False)
  return mimetype[0] is not None and 'image' in mimetype[0]
class IconProvider(QtWidgets.QFileIconProvider):
 def icon(self,fileInfo):
  return QtWidgets.QFileIconProvider.icon(self,fileInfo)
if __name__=='__main__':
 ex=AttachmentsGrid()

""",
        "isEnabledOnlyWhenEditable" to "0",
        "capture" to "0", "icon" to "",
        "id" to ProjectWriter.layerId(writeError as
            MapLayer, available) + "-attachments-action", "name" to
            "Open attachments", "notificationMessage" to "",
        content = ActionScopeBlock(extractor))
  }
}
